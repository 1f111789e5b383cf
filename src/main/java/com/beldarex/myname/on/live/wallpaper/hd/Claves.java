/*
 * Supplies fixed key and ID strings to the ad and backend library through seven settings
 * interfaces, one method per value. Each method returns a constant and holds no state, so changing
 * a key means changing its literal here.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import com.rxdroider.adpps.settings.models.IAdMob;
import com.rxdroider.adpps.settings.models.IAppNext;
import com.rxdroider.adpps.settings.models.IFacebook;
import com.rxdroider.adpps.settings.models.IParse;
import com.rxdroider.adpps.settings.models.IStartApp;
import com.rxdroider.adpps.settings.models.ITapJoy;
import com.rxdroider.adpps.settings.models.ITappx;

public class Claves implements IAdMob, IAppNext, IFacebook, IParse, IStartApp, ITapJoy, ITappx {
    @Override
    public String applicationKey() {
        return "YOUR_PARSE_APPLICATION_KEY";
    }

    @Override
    public String clientKey() {
        return "YOUR_PARSE_CLIENT_KEY";
    }

    @Override
    public String classQuery() {
        return "v3_7_9Apps";
    }

    /**
     * The banner and interstitial unit IDs are kept apart, and the last two methods repeat that
     * split for another provider interface.
     */
    @Override
    public String bannerKey() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }

    @Override
    public String interstitialKey() {
        return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }

    @Override
    public String tapjoy_sdk_key() {
        return "YOUR_TAPJOY_SDK_KEY";
    }

    @Override
    public String appID() {
        return "YOUR_STARTAPP_APP_ID";
    }

    @Override
    public String developerID() {
        return "YOUR_STARTAPP_DEVELOPER_ID";
    }

    //key de app next

    @Override
    public String placement_id() {
        return "YOUR_APPNEXT_PLACEMENT_ID";
    }

    //key de tappx

    @Override
    public String key_tappx() {
        return "YOUR_TAPPX_KEY";
    }

    //key de facebook
    @Override
    public String fb_placement_id_interstitial() {
        return "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    }

    @Override
    public String fb_placement_id_banner() {
        return "YOUR_FB_BANNER_PLACEMENT_ID";
    }
}
