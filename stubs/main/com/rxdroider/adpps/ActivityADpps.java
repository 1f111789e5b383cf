// Stand-in for the ad library's base screen: a plain Activity whose banner shows no ad.
package com.rxdroider.adpps;

import android.app.Activity;

public class ActivityADpps extends Activity {

    /**
     * The ad library would put a banner in the view with this id; the stand-in leaves it empty.
     */
    public void setBanner(int id) {
    }
}
