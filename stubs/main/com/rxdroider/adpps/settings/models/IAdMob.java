// Stand-in for the ad library's AdMob keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface IAdMob {

    String bannerKey();

    String interstitialKey();
}
