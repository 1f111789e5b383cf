// Stand-in for the ad library's Tappx keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface ITappx {

    String key_tappx();
}
