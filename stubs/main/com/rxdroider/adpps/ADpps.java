// Stand-in for the ad library's entry point: takes the keys, shows no ad, and does its back navigation.
package com.rxdroider.adpps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rxdroider.adpps.settings.models.IAdMob;
import com.rxdroider.adpps.settings.models.IAppNext;
import com.rxdroider.adpps.settings.models.IFacebook;
import com.rxdroider.adpps.settings.models.IParse;
import com.rxdroider.adpps.settings.models.IStartApp;
import com.rxdroider.adpps.settings.models.ITapJoy;
import com.rxdroider.adpps.settings.models.ITappx;

public class ADpps {

    /**
     * The ad providers would read their keys here; with no ads to show, none is read.
     */
    public static <K extends IAdMob & IAppNext & IFacebook & IParse & IStartApp & ITapJoy & ITappx>
    void init(Context context, K claves) {
    }

    /**
     * Goes back to the screen the caller names, with its extras if any, and closes the caller.
     */
    public static void onBackActivity(Activity activity, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
