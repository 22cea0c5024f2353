/*
 * Bootstraps a game app. onCreate sets up local config, networking, a device id lookup, the
 * channel and the app name, then installs a game-activity listener. When the game activity is
 * created, a placeholder view covers it and the server config is fetched behind a loading popup.
 * On success the ad SDK is built by reflection and the user agreement is checked; agreement leads
 * to a permission request, and the permission result decides whether a splash ad plays or the
 * placeholder is hidden at once. Static fields carry the placeholder view, the splash flag and
 * callback, the first-run flag and an optional game-center hook between these steps.
 */
package com.velvabex.gamelauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import b.d.b.f;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.velvabex.admanager.AdManager;
import com.velvabex.admanager.BaseAdSdk;
import com.velvabex.admanager.model.AdPlatform;
import com.velvabex.admanager.model.AdType;
import com.velvabex.admanager.model.AppAdInfo;
import com.velvabex.adtracking.AdTracking;
import com.velvabex.gameenginehelper.GameEngineHelper;
import com.velvabex.gamelauncher.launch.CustomClickableSpan;
import com.velvabex.kutils.KConfig;
import com.velvabex.logutils.KLog;
import com.velvabex.netutils.NetUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 用于初始化游戏所必要的信息
 */

public class KApplication {
    // 启动占位View
    @SuppressLint("StaticFieldLeak")
    private static View launchView;
    // 看屏动作完成后执行的动作
    private static Runnable splashAfterListener;
    // 看屏广告是否已经显示完毕
    private static boolean splashIsShown;
    // OPPO游戏中心接口抽象
    private static OppoGameCenter oppoGameCenter;
    // 是否第一次运行游戏
    private static boolean isFirstGame;

    /**
     * Called only from the success path of loadServerConfig, so the KConfig reads below see the
     * fetched server values. An empty AdAppId skips every ad registration step.
     */
    private static void afterServerConfigLoaded(Application application) {
        // 初始化广告SDK
        AdManager.getInstance().init(application);
        // 初始化AppAdInfo，这里注意AppID和AppKey都是存在游戏配置服务器中
        AppAdInfo appAdInfo = new AppAdInfo();
        appAdInfo.appId = KConfig.getString("AdAppId", "");
        appAdInfo.appKey = KConfig.getString("AdAppKey", "");
        // 发现未配置广告ID，则不进行广告注册，因此警告是必要的
        if (appAdInfo.appId.equals("")) {
            KLog.e("KApplication","未配置广告");
        } else {
            try {
                // 广告渠道配置，根据配置名映射到广告SDK实现类
                String adClassName = "";
                String adName = KConfig.getString("AdPlatform", "");

                // Any other AdPlatform value leaves adClassName empty, so no ad SDK is registered
                // and only the log line below marks it.
                switch (adName) {
                    case "GroMore": // cpc常规GroMore
                        adClassName = "com.velvabex.gromore.GroMoreAdSdk";
                        break;
                    case "oppo": // cpc OPPO专版
                        adClassName = "com.velvabex.oppoad.OppoAdSdk";
                        break;
                }

                KLog.d("KApplication", "当前广告类："+adClassName);
                if (!adClassName.equals("")) {
                    // Java反射，实例化对应广告
                    Class<?> adClass = Class.forName(adClassName);
                    // The chosen class must expose a public (Application, AppAdInfo, boolean)
                    // constructor; without it getConstructor throws NoSuchMethodException, which
                    // the catch below handles.
                    Constructor<?> adClassConstructor = adClass.getConstructor(Application.class, AppAdInfo.class, boolean.class);
                    BaseAdSdk adSdk = (BaseAdSdk) adClassConstructor.newInstance(application, appAdInfo, true);
                    // 注册到广告列表中
                    AdManager.getInstance().addAdSdk(AdPlatform.GroMore, adSdk);
                    // 预加载各类广告
                    AdManager.getInstance().initNextAd(AdType.RewardVideoAd, GameEngineHelper.getGameActivity());
                    AdManager.getInstance().initNextAd(AdType.FullScreenVideoAd, GameEngineHelper.getGameActivity());
                    AdManager.getInstance().initNextAd(AdType.BannerAd, GameEngineHelper.getGameActivity());
                    AdManager.getInstance().initNextAd(AdType.InterstitialAd, GameEngineHelper.getGameActivity());
                    AdManager.getInstance().initNextAd(AdType.NativeAd, GameEngineHelper.getGameActivity());
                }
            } catch (ClassNotFoundException | InstantiationException | InvocationTargetException
                    | NoSuchMethodException | IllegalAccessException e) {
                // Reflection failures are logged and swallowed, so startup continues with no ad
                // SDK registered.
                e.printStackTrace();
                KLog.e("KApplication", "未配置广告SDK依赖，或依赖和广告配置不匹配");
            }
        }
    }

    /**
     * Races the MDID SDK against a 3000 ms timer, and whichever finishes first supplies the id.
     * Example: if the SDK answers after 1200 ms, the timeout is cancelled and the OAID is
     * delivered. If it answers after 3500 ms, the timer has already delivered a random UUID and
     * the SDK result is dropped.
     */
    public static void getOAID(Application application, OAIDListener oaidListener) {
        // 获取OAID超时时间
        Timer timer = new Timer();
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                oaidListener.onResult(UUID.randomUUID().toString());
            }
        };
        timer.schedule(timeout, 3000);

        long beginTime = System.currentTimeMillis();
        MdidSdkHelper.InitSdk(application, true, (supported, ids) -> {
            timer.cancel();
            // 计时器已先给出UUID时不再回调
            if (!timeout.cancel()) {
                return;
            }
            String oaid;
            // A null id holder or an unsupported device falls back to a random UUID, as the
            // timeout does.
            if (ids == null || !ids.isSupported()) {
                KLog.d("KApplication","OAID is not supported, replace with UUID");
                oaid = UUID.randomUUID().toString();
            } else {
                oaid = ids.getOAID();
            }
            oaidListener.onResult(oaid);
            KLog.d("KApplication","get oaid spent " + (System.currentTimeMillis() - beginTime) + " ms");
        });
    }

    /**
     * 看屏是否已经播放完毕
     */
    public static boolean isSplashShown() {
        // Becomes true either when the splash ad finishes or when a first run skips the ad. It
        // stays false until the permission result arrives.
        return splashIsShown;
    }

    /**
     * 跳转OPPO乐享
     */
    public static void jumpLeisureSubject() {
        // Does nothing when no game-center hook has been set.
        if (oppoGameCenter != null) {
            oppoGameCenter.jumpLeisureSubject();
        }
    }

    /**
     * On failure, the retry action calls this method again, which shows a new loading popup and
     * refetches. There is no retry limit, so the flow repeats until a fetch succeeds.
     */
    private static void loadServerConfig(Activity activity) {
        BasePopupView loading = new f.a_2(activity)
                .g(false)
                .f(false)
                .e(false)
                .c("连接游戏服务器")
                .H();

        KConfig.loadServerConfig(activity, new KConfig.Callback() {
            @Override
            public void onFail(String error) {
                loading.p();
                new f.a_2(activity)
                        .g(false)
                        .e(false)
                        .f(false)
                        .a("提示", error, null, "重新连接", () -> loadServerConfig(activity), null, true)
                        .H();
            }

            @Override
            public void onSuccess() {
                // Ad setup runs before the agreement check in this callback, and both receive the
                // game activity from GameEngineHelper rather than the activity passed in.
                loading.m(1000, () -> {
                    afterServerConfigLoaded(activity.getApplication());
                    showUserAgreement(GameEngineHelper.getGameActivity());
                });
            }
        });
    }

    /**
     * Config is initialised first because the next steps read the app id from it and write values
     * into it.
     */
    public static void onCreate(Application application) {

        // 初始化缓存
        KLog.d("KApplication", "MMKV rootDir is " + MMKV.j(application));
        KConfig.init(application);
        KLog.d("KApplication", "Appid is " + KConfig.getAppId());

        // 网络层初始化
        NetUtils.init(application, KConfig.getAppId());

        // 通过OAID(OpenId)服务生成id
        getOAID(application, (String openId) -> {
            // Runs asynchronously, on the timer thread when the timeout wins, so OpenId may still
            // be unset for code that reads it right after onCreate returns.
            KLog.d("KApplication", "OAID(OpenId) is " + openId);
            KConfig.setString("OpenId", openId);
        });

        // 读取渠道号
        KConfig.setString("Channel", AdTracking.readChannel(application));

        try {
            // Any failure here is printed and ignored, leaving AppName unset. For example,
            // labelRes is 0 when the label is not a string resource, and getString(0) then throws.
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(),0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = application.getResources().getString(labelRes);
            KConfig.setString("AppName", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameEngineHelper.setGameActivityListener(new GameEngineHelper.ActivityListener() {
            @Override
            @SuppressLint({"ResourceType", "InflateParams"})
            public void onCreate(Activity activity) {
                // 占位
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the full-screen layout params are applied only by
                // addContentView below.
                launchView = layoutInflater.inflate(R.layout.launcher_view,null);
                activity.addContentView(launchView, layoutParams);
                launchView.bringToFront();
                // Raising Z to the maximum keeps the placeholder drawn above views added later,
                // not just above current siblings.
                launchView.setTranslationZ(Float.MAX_VALUE);

                // Every creation of the game activity repeats the config fetch and the whole
                // launch chain that follows it.
                loadServerConfig(activity);
            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onBackPressed(Activity activity) {
                // OPPO退出接口对接(如果有)
                if (oppoGameCenter != null) {
                    // Back presses are forwarded only when a game-center hook is set; otherwise
                    // this listener does nothing.
                    oppoGameCenter.exitGame(activity);
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // The request code and grant results are only logged, so the splash decision runs
                // whether or not permissions were granted.
                KLog.d("KApplication", "授权结果：" + requestCode);

                // 第一次游戏不展示看屏广告
                if (isFirstGame) {
                    // First run skips the ad but still tells the JS side the splash ended. Only
                    // the ad path below runs splashAfterListener.
                    splashIsShown = true;

                    GameEngineHelper.runJSCode("velvabex_android_proxy.setSplashAdEnd()");
                    if (launchView != null) {
                        launchView.setVisibility(View.GONE);
                    }
                } else {
                    // 加载并展示看屏广告
                    AdManager.getInstance().initNextAd(AdType.SplashAd, GameEngineHelper.getGameActivity());
                    // Completion order: notify JS, set the flag, run the pending listener once and
                    // clear it so it cannot fire again, then hide the placeholder.
                    AdManager.getInstance().showSplashAd(GameEngineHelper.getGameActivity(), () -> {
                        GameEngineHelper.runJSCode("velvabex_android_proxy.setSplashAdEnd()");
                        splashIsShown = true;
                        if (splashAfterListener != null) {
                            splashAfterListener.run();
                            splashAfterListener = null;
                        }
                        if (launchView != null) {
                            launchView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // 注册Activity生命周期回调并开启自动上报
        ActivityLifecycle activityLifecycle = new ActivityLifecycle();
        activityLifecycle.startAutoReport();
        application.registerActivityLifecycleCallbacks(activityLifecycle);
    }

    private static void requestPermissionIfNecessary(Activity activity) {
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest, and every declared
            // permission is requested, including ones already granted.
            PackageInfo appPackageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = appPackageInfo.requestedPermissions;

            KLog.d("GameLauncher", "**** 申请如下权限 ****");
            for (String permission: permissions) {
                KLog.d("GameLauncher", permission);
            }
            KLog.d("GameLauncher", "********************");
            // The answer comes back through the listener's onRequestPermissionsResult, which
            // continues the launch.
            ActivityCompat.requestPermissions(activity, permissions, 100);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 设置OPPO走游戏中心
    public static void setOppoGameCenter(OppoGameCenter oppoGameCenter) {
        KApplication.oppoGameCenter = oppoGameCenter;
    }

    /**
     * Holds a single callback, so a later call replaces an earlier one. A listener set after the
     * splash ad has finished is never run.
     */
    public static void setSplashListener(Runnable listener) {
        splashAfterListener = listener;
    }

    private static void showUserAgreement(Activity activity) {
        // A missing or false UserAgreement flag marks the run as the first game.
        boolean agree = KConfig.getMMKV().getBoolean("UserAgreement", false);

        if (agree) {
            isFirstGame = false;
            switchToGame();
        } else {
            isFirstGame = true;

            String text = activity.getResources().getString(R.string.user_agreement);
            SpannableString ss = new SpannableString(text);

            // index + 6 spans the marker's six characters: two brackets and four characters. The
            // string resource must contain the marker; otherwise indexOf returns -1 and setSpan
            // throws IndexOutOfBoundsException.
            int index = text.indexOf("《用户协议》");
            CustomClickableSpan clickableSpan = new CustomClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle b = new Bundle();
                    // The same bundle is passed both as intent extras and as the startActivity
                    // options argument.
                    b.putString("URL", "https://agreement.example:6081/yhxy.html");
                    Intent mIntent = new Intent(activity, WebViewActivity.class);
                    mIntent.putExtras(b);
                    activity.startActivity(mIntent, b);
                }
            };
            ss.setSpan(clickableSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new BackgroundColorSpan(Color.WHITE),index,index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index = text.indexOf("《隐私政策》");
            clickableSpan = new CustomClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle b = new Bundle();
                    b.putString("URL", "https://agreement.example:6081/yszc.html");
                    Intent mIntent = new Intent(activity, WebViewActivity.class);
                    mIntent.putExtras(b);
                    activity.startActivity(mIntent, b);
                }
            };
            ss.setSpan(clickableSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new BackgroundColorSpan(Color.WHITE), index,index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Applies normal alignment across the whole text, from 0 to its full length.
            ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Accepting stores the flag and continues. Refusing finishes every activity in the
            // task and ends the process.
            new f.a_2(activity)
                .e(false)
                .f(false)
                .g(false)
                .a(
                        "用户协议与隐私政策",
                        ss,"退出游戏", "同意并继续", () -> {
                            KLog.d("LaunchActivity", "同意用户协议");
                            // The flag is saved before continuing, while isFirstGame stays true
                            // for this run, so this launch still skips the splash ad.
                            KConfig.getMMKV().putBoolean("UserAgreement", true);
                            switchToGame();
                        }, () -> {
                            KLog.d("LaunchActivity", "拒绝用户协议");
                            activity.finishAffinity();
                            System.exit(0);
                        }, false
                ).H();
        }
    }

    /**
     * The game only proceeds once the permission result arrives in the listener.
     */
    private static void switchToGame() {
        requestPermissionIfNecessary(GameEngineHelper.getGameActivity());
    }

    // OPPO游戏中心接口
    public interface OppoGameCenter {
        void exitGame(Activity callerActivity);

        void jumpLeisureSubject();
    }

    /**
     * getOAID passes either the device OAID or a random UUID to onResult.
     */
    public interface OAIDListener {
        void onResult(String oaid);
    }
}
