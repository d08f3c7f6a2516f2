package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player activity: a plain Activity that the game's main activity extends.
 * The engine and its rendering are not rebuilt here.
 */
public class UnityPlayerActivity extends Activity {
}
