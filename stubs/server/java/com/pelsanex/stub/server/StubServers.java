/*
 * Launcher of the server stand-ins on this machine (not a stand-in itself): the payment gateway
 * (Gateway), the wallet server (WalletServer), the statistics servers (StatsServer) and the
 * open-game service-info server (OpenGameServer). Tests and the example run start them in-process
 * and stop them when they end. They listen on 127.0.0.1 only; the SDK's host names reach them
 * through the hosts file stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
package com.pelsanex.stub.server;

public final class StubServers {

    private static boolean sStarted;

    private StubServers() {
    }

    /** Starts every stand-in; a second call does nothing. */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        Gateway.start();
        WalletServer.start();
        StatsServer.start();
        OpenGameServer.start();
        sStarted = true;
    }

    public static synchronized void stop() {
        Gateway.stop();
        WalletServer.stop();
        StatsServer.stop();
        OpenGameServer.stop();
        sStarted = false;
    }
}
