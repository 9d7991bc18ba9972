package com.fenvovex;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Brings up the stand-in of stubs/ on the port that http.proxyPort names, once for the test JVM,
 * so that the app's plain-http requests reach it.
 */
public final class StandIn {

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        if (listening(port)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "stubs/MusicStandIn.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 600 && !listening(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
