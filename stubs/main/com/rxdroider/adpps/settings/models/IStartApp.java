// Stand-in for the ad library's StartApp keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface IStartApp {

    String appID();

    String developerID();
}
