package apollo.hos;

import java.net.BindException;

import stubserver.HosServer;

/**
 * Starts the replacement HOS server (stubs/stubserver) once per JVM for the tests that need it. Test classes using it
 * need @ConscryptMode(ConscryptMode.Mode.OFF): with Robolectric's Conscrypt provider the JDK's TLS fails to start.
 */
public final class TestServer {

    private static HosServer server;

    private TestServer() {
    }

    public static synchronized HosServer ensureStarted() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = HosServer.start(443);
                System.setProperty("stubserver.started", "true");
            } catch (BindException e) {
                if (System.getProperty("stubserver.started") != null) {
                    throw new IllegalStateException("the server runs in another Robolectric sandbox of this JVM: use the same @Config as the other server tests", e);
                }
                // another test JVM holds the port: wait for it (run tests in a private network namespace to avoid this)
                if (i >= 120) throw e;
                Thread.sleep(1000);
            }
        }
        return server;
    }
}
