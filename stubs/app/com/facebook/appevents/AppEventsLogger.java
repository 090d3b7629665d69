// Stand-in for the Facebook SDK's AppEventsLogger (the analytics service can't be reached here):
// reports nothing.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {

    public static void activateApp(Activity activity) {
    }
}
