/*
 * Stand-in for the statistics servers http://stats.example:5182, http://event-data.example:5182 and
 * http://data.paysdk.example:5182 (one HttpServer on 127.0.0.1:5182; the hosts resolve here through
 * stubs/hosts). A small working replacement: POST /useractive takes the JSON record that
 * StatisticsReporter and UserActivityReporter (plain JSON, device/software/app-use and transaction
 * reports) and EventReporter and EventStatistics (gzip JSON, events) send, keeps it decoded, with
 * the host it was sent to, for tests to read, prints it on one line in the run's output, and
 * answers 200 with an empty body: the clients look at the status only. A body that is no JSON
 * object answers 400.
 */
package com.pelsanex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsServer {

    private static final int PORT = 5182;
    private static final String PATH = "/useractive";

    /** One record as received. */
    public static final class Record {
        /** The host it was sent to, e.g. "stats.example". */
        public final String host;
        /** The JSON text, unzipped. */
        public final String json;

        Record(String host, String json) {
            this.host = host;
            this.json = json;
        }

        /** The record's "msgtype" (0 hardware, 1 software, 2 app use, 3 transaction, 4 events). */
        public int msgtype() {
            try {
                return new JSONObject(json).optInt("msgtype", -1);
            } catch (JSONException e) {
                return -1;
            }
        }

        @Override
        public String toString() {
            return host + " " + json;
        }
    }

    private static final List<Record> RECORDS = new ArrayList<Record>();

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private StatsServer() {
    }

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        sServer.createContext("/", StatsServer::handle);
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        sExecutor.shutdownNow();
        sServer = null;
        sExecutor = null;
    }

    /** Every record received since the start or the last reset, oldest first. */
    public static List<Record> records() {
        synchronized (RECORDS) {
            return new ArrayList<Record>(RECORDS);
        }
    }

    /** The records sent to host ("stats.example", "event-data.example", "data.paysdk.example"). */
    public static List<Record> records(String host) {
        List<Record> list = new ArrayList<Record>();
        for (Record record : records()) {
            if (record.host.equals(host)) {
                list.add(record);
            }
        }
        return list;
    }

    public static void reset() {
        synchronized (RECORDS) {
            RECORDS.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())
                || !"POST".equals(exchange.getRequestMethod())) {
            Exchanges.notFound(exchange);
            return;
        }
        String json = new String(Exchanges.body(exchange), StandardCharsets.UTF_8).trim();
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            Exchanges.send(exchange, 400, "text/plain; charset=utf-8",
                    ("not a JSON object: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        Record record = new Record(Exchanges.host(exchange), json);
        System.out.println("statistics to " + record.toString().replace('\n', ' '));
        synchronized (RECORDS) {
            RECORDS.add(record);
        }
        Exchanges.send(exchange, 200, null, new byte[0], false);
    }
}
