/*
 * Stand-in for the open-game service-info server, http://opengame.example (port 80, shared with the
 * wallet's plain-HTTP pages through Port80). A small working replacement:
 * GET /sdk_interface/server_info/?app_id=... answers {"list":[{"service_info":...}]} with the
 * service phone number (the help phone) that stub-data/opengame.json gives that app; an app the file does
 * not name gets an empty list.
 */
package com.pelsanex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenGameServer {

    private static final String HOST = "opengame.example";
    private static final String PATH = "/sdk_interface/server_info/";

    private static JSONObject sApps;

    private OpenGameServer() {
    }

    public static synchronized void start() {
        if (sApps != null) {
            return;
        }
        try {
            sApps = new JSONObject(Exchanges.resourceText("stub-data/opengame.json"))
                    .getJSONObject("apps");
        } catch (JSONException e) {
            throw new IllegalStateException("stub-data/opengame.json", e);
        }
        Port80.register(HOST, OpenGameServer::handle);
    }

    public static synchronized void stop() {
        if (sApps == null) {
            return;
        }
        Port80.unregister(HOST);
        sApps = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!PATH.equals(path) && !PATH.equals(path + "/")) {
            Exchanges.notFound(exchange);
            return;
        }
        Map<String, String> params = Exchanges.params(exchange.getRequestURI().getRawQuery(),
                new LinkedHashMap<String, String>());
        String appId = params.get("app_id");
        try {
            JSONArray list = new JSONArray();
            JSONObject app;
            synchronized (OpenGameServer.class) {
                app = appId == null || sApps == null ? null : sApps.optJSONObject(appId);
            }
            if (app != null) {
                list.put(new JSONObject().put("service_info", app.getString("service_info")));
            }
            Exchanges.sendJson(exchange, new JSONObject().put("list", list).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
