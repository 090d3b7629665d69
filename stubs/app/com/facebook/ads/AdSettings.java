// Stand-in for Facebook Audience Network's AdSettings (the ad service can't be reached here):
// keeps nothing.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceId) {
    }
}
