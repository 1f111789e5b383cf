// Stand-in for the ad library's Facebook keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface IFacebook {

    String fb_placement_id_interstitial();

    String fb_placement_id_banner();
}
