/*
 * Port 80 of this machine, shared by the plain-HTTP stand-ins: http://www.pelsanex.com
 * (WalletServer) and http://opengame.example (OpenGameServer) both resolve to 127.0.0.1 through
 * stubs/hosts, so one HttpServer on 127.0.0.1:80 hands each request to the stand-in registered for
 * its Host header. It runs while at least one stand-in is registered. Part of the stand-ins, not
 * of the SDK.
 */
package com.pelsanex.stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Port80 {

    private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<String, HttpHandler>();

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private Port80() {
    }

    /** Serves requests for host (e.g. "opengame.example") with handler, starting port 80 if needed. */
    static synchronized void register(String host, HttpHandler handler) {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot listen on 127.0.0.1:80", e);
            }
            sServer.createContext("/", exchange -> {
                HttpHandler target = HANDLERS.get(Exchanges.host(exchange));
                if (target == null) {
                    Exchanges.notFound(exchange);
                } else {
                    target.handle(exchange);
                }
            });
            sExecutor = Executors.newCachedThreadPool();
            sServer.setExecutor(sExecutor);
            sServer.start();
        }
        HANDLERS.put(host, handler);
    }

    /** Stops serving host; port 80 is closed when no host is left. */
    static synchronized void unregister(String host) {
        HANDLERS.remove(host);
        if (HANDLERS.isEmpty() && sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
    }
}
