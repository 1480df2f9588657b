/*
 * Starts BackendServer, publishes its url as the app.server property and runs the RunAppScreen
 * test through JUnit. Failure traces are printed and the exit code reports whether the run passed.
 */
import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs the backend stand-in on 127.0.0.1, points the app's server setting at it and
 * runs the app's launcher screen under Robolectric (RunAppScreen).
 */
public class RunApp {

    public static void main(String[] args) {
        // The headless state is printed and the AWT toolkit loaded only when the window is asked
        // for.
        if (Boolean.getBoolean("app.window")) {
            // Robolectric's runner sets headless; read the display before it starts.
            System.out.println("display headless: " + java.awt.GraphicsEnvironment.isHeadless());
            java.awt.Toolkit.getDefaultToolkit();
        }
        BackendServer server = BackendServer.start(0);
        // Set before the test runs so the app reads this server's address.
        System.setProperty("app.server", server.url());
        Result result = JUnitCore.runClasses(RunAppScreen.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        // Exit code 0 only when every test passed, otherwise 1, after the server is stopped.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
