package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs {@link AppSession} (a Robolectric session) through JUnitCore, with the replacement HOS server of
 * stubs/ on 127.0.0.1:443, then exits, since Robolectric leaves threads that keep the JVM alive. Run from Maven, it
 * first makes the server's certificate, trust store and hosts file (stubs/server/setup.sh) and starts itself again in
 * a JVM that uses them, so that the app's fixed host names reach the server. Commands come from -Dstart.commands
 * ("a;b;c") or else from stdin.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.exit(relaunch());
        }
        Class.forName("stubserver.HosServer").getMethod("start", int.class).invoke(null, 443);
        Result result = JUnitCore.runClasses(AppSession.class);
        result.getFailures().forEach(f -> System.out.println("Session failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int relaunch() throws Exception {
        String dir = new File("target/server").getAbsolutePath();
        if (new ProcessBuilder("bash", "stubs/server/setup.sh", dir).inheritIO().start().waitFor() != 0) return 1;
        StringBuilder classPath = new StringBuilder();
        for (URL url : ((URLClassLoader) StartApp.class.getClassLoader()).getURLs()) {
            classPath.append(new File(url.toURI()).getPath()).append(File.pathSeparator);
        }
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Xmx4g",
                "--add-opens=java.base/java.util.concurrent.atomic=ALL-UNNAMED", "--add-opens=java.base/java.lang=ALL-UNNAMED",
                "--add-opens=java.base/java.lang.ref=ALL-UNNAMED",
                "-Drobolectric.usePreinstrumentedJars=false", "-Drobolectric.conscryptMode=OFF",
                "-Djdk.net.hosts.file=" + dir + "/hosts",
                "-Djavax.net.ssl.trustStore=" + dir + "/truststore.p12",
                "-Djavax.net.ssl.trustStorePassword=changeit",
                "-Dstubserver.keystore=" + dir + "/keystore.p12"));
        for (String name : new String[]{"start.commands", "start.screenshots", "start.log"}) {
            if (System.getProperty(name) != null) command.add("-D" + name + "=" + System.getProperty(name));
        }
        command.addAll(List.of("-cp", classPath.toString(), StartApp.class.getName()));
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }
}
