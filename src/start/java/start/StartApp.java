package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs {@link AppSession} (a Robolectric session) through JUnitCore, then exits, since Robolectric
 * leaves threads that keep the JVM alive. Commands come from -Dstart.commands ("a;b;c") or else from stdin.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppSession.class);
        result.getFailures().forEach(f -> System.out.println("Session failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
