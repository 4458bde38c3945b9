// Stand-in for the activity Unity generates for the game (the engine is not rebuilt): a plain
// Activity.
package com.brivanex.crevicehero;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
