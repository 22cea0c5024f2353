package com.velvabex.gameserver;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvabex.kutils.KConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server (not rebuilt), on the address of the manifest's GAME_SERVER:
 * /config answers an app id's config (404 for an unknown one), /report keeps each report.
 */
public class GameServer {
    public final List<Uri> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    // configs: 各应用ID的配置，null时读数据文件
    public GameServer(Context context, String configs) throws IOException, JSONException {
        JSONObject byAppId = new JSONObject(configs != null ? configs
                : new String(Files.readAllBytes(Paths.get("stubs/game-configs.json")), StandardCharsets.UTF_8));
        Uri address = Uri.parse(KConfig.getMetaData(context, "GAME_SERVER"));
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/config", exchange -> {
            String appId = uri(exchange).getQueryParameter("appId");
            JSONObject config = byAppId.optJSONObject(appId);
            answer(exchange, config == null ? 404 : 200, config == null ? "未知的游戏：" + appId : config.toString());
        });
        server.createContext("/report", exchange -> {
            reports.add(uri(exchange));
            answer(exchange, 200, "ok");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Uri uri(HttpExchange exchange) {
        return Uri.parse(exchange.getRequestURI().toString());
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
