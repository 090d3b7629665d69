// Stand-in for the Facebook SDK (the analytics service can't be reached here): does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
