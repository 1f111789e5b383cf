// Stand-in for the ad library's TapJoy keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface ITapJoy {

    String tapjoy_sdk_key();
}
