// Stand-in for the ad library's AppNext keys: the methods that Claves supplies.
package com.rxdroider.adpps.settings.models;

public interface IAppNext {

    String placement_id();
}
