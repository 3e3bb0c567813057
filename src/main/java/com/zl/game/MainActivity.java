/*
 * Unity's player activity with ServiceManager hooks around its lifecycle: beforeStart runs ahead
 * of the player's own onCreate and afterStart after it, while resume and activity results reach
 * ServiceManager only after the superclass has handled them.
 */
package com.zl.game;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏的主界面,启动时调用ServiceManager的各个钩子
 */

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ServiceManager.beforeStart(this);
        super.onCreate(savedInstanceState);
        ServiceManager.afterStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ServiceManager.onActivityResult(requestCode, resultCode, data);
    }
}
