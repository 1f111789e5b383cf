// Stand-in for the ad library's Parse keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface IParse {

    String applicationKey();

    String clientKey();

    String classQuery();
}
