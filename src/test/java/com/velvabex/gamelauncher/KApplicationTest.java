/*
 * Drives the launcher end to end under Robolectric against a local GameServer. Each test starts
 * the game activity, waits for popups on the main looper and clicks them, then checks stored
 * config, logs and server reports. Config loading and reporting run on background threads, so
 * waitFor and popup poll with real sleeps plus looper idling.
 */
package com.velvabex.gamelauncher;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvabex.gameengine.GameActivity;
import com.velvabex.gameserver.GameServer;
import com.velvabex.kutils.KConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KApplicationTest {
    static final String AGREEMENT = "用户协议与隐私政策";
    static GameServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    static void startServer(String configs) throws Exception {
        // A null configs makes the server read its data file.
        server = new GameServer(RuntimeEnvironment.getApplication(), configs);
    }

    static ActivityController<GameActivity> startGame() {
        // setup() runs create, start and resume, so the launcher's startup has begun when this
        // returns.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 20 ms real sleep plus 100 ms of looper time: at most about 2 s of
        // wall time and 10 s of main-looper time before the final assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The real sleep lets background threads progress; idling then runs what they posted
            // to the main thread, including delayed tasks due within 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    static ShadowAlertDialog latestPopup() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    // 等到最新的弹窗以title显示，点击button（0为不点）
    static AlertDialog popup(String title, int button) throws InterruptedException {
        // Checks the title as well as isShowing, so an earlier popup with another title that is
        // still showing does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && title.equals(latestPopup().getTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (button != 0) {
            dialog.getButton(button).performClick();
            // Runs the handlers the click posted to the main looper before the caller checks their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    static boolean placeholderShown(Activity game) {
        // Child 0 is the surface GameActivity sets, so child 1 is a view added after it. The call
        // throws NullPointerException if there is no such view.
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1).isShown();
    }

    static String logs(String tag) {
        StringBuilder logs = new StringBuilder();
        // Joins every message logged under the tag, one per line, in logging order; ShadowLog
        // keeps them until cleared.
        ShadowLog.getLogsForTag(tag).forEach(item -> logs.append(item.msg).append('\n'));
        return logs.toString();
    }

    static String[] grantPermissions(GameActivity game) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // new int[2] holds two zeros, which is PERMISSION_GRANTED for both of the two permissions
        // these flows request.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        return request.requestedPermissions;
    }

    @Test
    public void startStoresIds() throws Exception {
        assertEquals(asList("kgame001", "official", "小游戏"), asList(KConfig.getAppId(),
                KConfig.getString("Channel", null), KConfig.getString("AppName", null)));
        // 设备没有ANDROID_ID时OpenId为UUID
        String openId = KConfig.getString("OpenId", null);
        // The round trip through UUID.fromString fails unless the stored id is a canonical UUID
        // string.
        assertEquals(openId, UUID.fromString(openId).toString());
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device the ANDROID_ID "d42", which both getOAID callbacks below are expected
        // to receive.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d42");
        List<String> ids = new ArrayList<>();
        KApplication.getOAID(app, ids::add);
        // 回调未完计时器已到点：仍只回调一次
        KApplication.getOAID(app, id -> {
            ids.add(id);
            LockSupport.parkNanos(3_100_000_000L);
        });
        assertEquals(asList("d42", "d42"), ids);
    }

    @Test
    public void firstRunRetriesConfigThenAgreementLinksAndStart() throws Exception {
        // An empty config map makes /config answer 404 for kgame001, so the first load fails with
        // the server's text.
        startServer("{}");
        GameActivity game = startGame().get();
        assertEquals("加载游戏配置失败：未知的游戏：kgame001", shadowOf(popup("提示", 0)).getMessage().toString());
        // The restarted server reads the data file, so the retry from the positive button finds a
        // config.
        server.stop();
        startServer(null);
        popup("提示", BUTTON_POSITIVE);
        assertEquals("连接游戏服务器", latestPopup().getTitle());
        TextView message = popup(AGREEMENT, 0).findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // Span 1 is the second link in the agreement text. Its click starts WebViewActivity, which
        // is then built from that started Intent.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(message);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://agreement.example:6081/yszc.html", shadowOf(webView).getLastLoadedUrl());
        popup(AGREEMENT, BUTTON_POSITIVE);
        // Accepting is stored under UserAgreement; the later-run test sets this flag directly to
        // skip the agreement.
        assertTrue(KConfig.getMMKV().getBoolean("UserAgreement", false));
        assertEquals("[android.permission.INTERNET, android.permission.READ_PHONE_STATE]",
                Arrays.toString(grantPermissions(game)));
        assertFalse(placeholderShown(game));
        // A single runJSCode line shows the splash end was signalled exactly once.
        assertEquals("runJSCode velvabex_android_proxy.setSplashAdEnd()\n", logs("GameEngine"));
    }

    // 按广告配置启动一局游戏，返回广告相关的日志
    static String adLogs(String adAppId, String adPlatform) throws Exception {
        ShadowLog.clear();
        // For ("a1", "GroMore") this builds {kgame001:{AdAppId:'a1',AdPlatform:'GroMore'}};
        // org.json accepts the unquoted keys and single quotes.
        startServer("{kgame001:{AdAppId:'" + adAppId + "',AdPlatform:'" + adPlatform + "'}}");
        startGame();
        popup(AGREEMENT, 0);
        server.stop();
        // Joins the three tags in a fixed order, so the expected strings depend on that order, not
        // on timing across tags.
        return logs("KApplication") + logs("GroMoreAdSdk") + logs("OppoAdSdk");
    }

    @Test
    public void adPlatformPicksTheSdkAndPreloads() throws Exception {
        // Every AdType except SplashAd, in declaration order, after the init line carrying the
        // AdAppId.
        String loads = "init a1\nload RewardVideoAd\nload FullScreenVideoAd\nload BannerAd\nload InterstitialAd\nload NativeAd\n";
        // An empty AdAppId logs only that no ads are configured.
        assertEquals("未配置广告\n", adLogs("", "GroMore"));
        assertEquals("当前广告类：com.velvabex.gromore.GroMoreAdSdk\n" + loads, adLogs("a1", "GroMore"));
        assertEquals("当前广告类：com.velvabex.oppoad.OppoAdSdk\n" + loads, adLogs("a1", "oppo"));
        // An unknown platform logs an empty class name and no SDK lines.
        assertEquals("当前广告类：\n", adLogs("a1", "other"));
    }

    @Test
    public void laterRunShowsSplashTakesOppoCenterAndReports() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each OppoGameCenter method called on it.
        KApplication.setOppoGameCenter((KApplication.OppoGameCenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{KApplication.OppoGameCenter.class}, (proxy, method, args) -> calls.add(method.getName())));
        KApplication.setSplashListener(() -> calls.add("splashListener"));
        // Pre-accepting the agreement takes the later-run path, so no agreement popup appears.
        KConfig.getMMKV().putBoolean("UserAgreement", true);
        startServer(null);
        ActivityController<GameActivity> controller = startGame();
        // Start stamp for the foreground time that the reported seconds are checked against.
        long startedAt = SystemClock.elapsedRealtime();
        GameActivity game = controller.get();
        waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertEquals("连接游戏服务器", latestPopup().getTitle());
        grantPermissions(game);
        // Two grants; the log check below expects a splash load and show after each.
        grantPermissions(game);
        assertTrue(logs("GroMoreAdSdk").endsWith("load SplashAd\nshow SplashAd\nload SplashAd\nshow SplashAd\n"));
        assertTrue(logs("GameEngine").startsWith("runJSCode velvabex_android_proxy.setSplashAdEnd()\n"));
        assertTrue(KApplication.isSplashShown());
        assertFalse(placeholderShown(game));
        game.onBackPressed();
        KApplication.jumpLeisureSubject();
        assertEquals(asList("splashListener", "exitGame", "jumpLeisureSubject"), calls);

        // In Robolectric's paused looper, five seconds of idling also advances SystemClock, so the
        // report covers at least 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().stop();
        // Uses the same truncating division as the report, from a stamp taken right after setup.
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        waitFor(() -> !server.reports.isEmpty());
        // The query puts appId first, then the pairs in the order ActivityLifecycle passes them,
        // as NetUtils builds it.
        assertEquals("/report?appId=kgame001&openId=" + KConfig.getString("OpenId", null)
                + "&channel=official&seconds=" + seconds, server.reports.get(0).toString());
    }
}
