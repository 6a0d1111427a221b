package com.syledor.tapatalkpro;

import android.os.Looper;

import com.syledor.tools.net.net.okhttp.OkDirectoryHttpUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandinServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the forum and directory stand-ins, started once per test run on loopback
 * with the app's directory host pointed at them, and a wait that runs the main looper while the
 * app's background work finishes.
 */
public final class TestSupport {

    private static StandinServers servers;

    private TestSupport() {
    }

    /** The running stand-ins; call before the app makes its first directory request. */
    public static synchronized StandinServers servers() throws IOException {
        if (servers == null) {
            servers = new StandinServers();
            servers.start();
            System.setProperty(OkDirectoryHttpUtils.SERVICE_HOST_PROPERTY, servers.directoryUrl);
        }
        return servers;
    }

    /** Runs the main looper until done answers true; false when it hasn't after timeoutMs. */
    public static boolean idleUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(done.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
