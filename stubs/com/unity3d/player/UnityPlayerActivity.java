// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity; the engine's view and
// scene are not rebuilt.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
