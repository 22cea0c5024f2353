/*
 * Joins the game activity to launcher logic through static state. attach records the activity and
 * returns whatever listener was last set, and the activity then feeds its lifecycle calls to that
 * listener.
 */
package com.velvabex.gameenginehelper;

import android.app.Activity;

// 游戏Activity把生命周期交给这里的监听
public class GameEngineHelper {
    private static Activity gameActivity;
    private static ActivityListener activityListener;

    public interface ActivityListener {
        void onCreate(Activity activity);

        void onPause(Activity activity);

        void onResume(Activity activity);

        void onBackPressed(Activity activity);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    // 由游戏Activity实现
    public interface JSEngine {
        void runJSCode(String code);
    }

    // 游戏Activity创建时调用
    public static ActivityListener attach(Activity activity) {
        gameActivity = activity;
        // Gives null unless setGameActivityListener ran first, so the listener has to be set
        // before the game activity is created.
        return activityListener;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivityListener(ActivityListener listener) {
        activityListener = listener;
    }

    public static void runJSCode(String code) {
        // Does nothing before attach, or when the attached activity does not implement JSEngine.
        if (gameActivity instanceof JSEngine) {
            ((JSEngine) gameActivity).runJSCode(code);
        }
    }
}
