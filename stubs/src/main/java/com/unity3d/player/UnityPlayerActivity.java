/*
 * Stand-in for Unity's UnityPlayerActivity (host program, not rebuilt here): an Activity that makes itself
 * UnityPlayer.currentActivity and shows an empty game view in place of Unity's renderer.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // An empty view, unlike Unity's UnityPlayer renderer.
        mUnityPlayer = new FrameLayout(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }
}
