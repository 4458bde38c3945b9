package com.example.servicejar.screenad;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Rotates the test activity between portrait and landscape every five seconds for as long as its
 * messages keep arriving. Each message with what 3 flips the requested orientation and posts the
 * next one.
 */
final class OrientationHandler extends Handler {
    private TestActivity activity;

    OrientationHandler(TestActivity context) {
        super();
        activity = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only message code 3 is handled. It is the code TestActivity posts first, and the code
        // this handler posts again.
        if (msg.what ==3) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.e("OrientationTest", "setRequestedOrientation  LANDSCAPE");
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.e("OrientationTest", "setRequestedOrientation  PORTRAIT");
            } 
            // Reposting on the activity's handler keeps the toggle running every 5000 ms.
            activity.handler.sendEmptyMessageDelayed(3, 5000);
        }
    }

}
