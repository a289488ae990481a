/*
 * Runs LaunchSession.run as a single JUnit request, prints each failure's trace, and ends the
 * process with 0 on success or 1 otherwise.
 */
package galronor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (start.sh): runs the app from Start under Robolectric, as a tablet
 * would, beside the store-server stand-in. Robolectric needs a JUnit runner to host the app, so
 * the session is one JUnit method; LaunchSession reads its commands from standard input.
 */
public class LauncherMain {
	public static void main(String[] args) throws Exception {
		Result r = new JUnitCore().run(Request.method(LaunchSession.class, "run"));
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.out.flush();
		// halt runs no shutdown hooks and does not wait for other threads, so output is flushed
		// first.
		Runtime.getRuntime().halt(r.wasSuccessful() ? 0 : 1);
	}
}
