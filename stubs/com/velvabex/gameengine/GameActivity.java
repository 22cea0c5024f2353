package com.velvabex.gameengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.velvabex.gameenginehelper.GameEngineHelper;
import com.velvabex.logutils.KLog;

/**
 * Stand-in for the game engine's activity (not rebuilt): a black surface; hands its lifecycle
 * to GameEngineHelper and logs the JS it is given.
 */
public class GameActivity extends Activity implements GameEngineHelper.JSEngine {
    private GameEngineHelper.ActivityListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View surface = new View(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
        listener = GameEngineHelper.attach(this);
        listener.onCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        listener.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listener.onResume(this);
    }

    @Override
    public void onBackPressed() {
        listener.onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void runJSCode(String code) {
        KLog.d("GameEngine", "runJSCode " + code);
    }
}
