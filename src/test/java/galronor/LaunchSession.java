package galronor;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import galronor.stub.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * One run of the app for the start command (not a test: the name keeps surefire away).
 * Standard input, one command a line:
 *   tap X Y | press BUTTON_NAME | click ID_NAME | type TEXT | back | shot | wait SECONDS | battery LEVEL PLUGGED | screens | quit
 *   push CODE ... | stock DISH QTY | game N:R,... | state   (to the store-server stand-in)
 * Without input it runs for -Dstart.seconds (default 60). The device keeps its SemoorII folder
 * from run to run; -Dstart.fresh=true removes it first, so the app installs its first-run data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {
	@Test
	public void run() throws Exception {
		String base = System.getProperty("basedir", ".");
		// Boolean.getBoolean reads a system property and is true only for the text "true", in any
		// case.
		if (Boolean.getBoolean("start.fresh")) AppHost.prepareStorage(false);
		else AppHost.prepareStorageKeep();
		StoreServer server = StoreServer.start(new File(base, "stubs/data"));
		AppHost host = new AppHost().screenshotsTo(new File(base, "target/screens"));
		LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
		// readLine blocks, so reading runs off the loop's thread; each line is trimmed and queued,
		// and the loop polls the queue with a short timeout.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
			} catch (Exception e) {
				// input closed
			}
		});
		// A daemon thread, so a readLine still waiting for input cannot keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Wall-clock deadline in milliseconds; with -Dstart.seconds=5 it is now plus 5000.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 60);
		try {
			host.start();
			while (!host.exited() && System.currentTimeMillis() < end) {
				// Each turn gives the app 100 ms, then waits at most 10 ms for a command, so
				// commands are taken roughly ten times a second.
				host.pump(100);
				String cmd = commands.poll(10, TimeUnit.MILLISECONDS);
				if (cmd == null || cmd.isEmpty()) continue;
				String[] w = cmd.split("\\s+");
				if (w[0].equals("quit")) break;
				// A failing command is printed and the session goes on; only AppExit ends it.
				try {
					run(host, server, w, cmd);
				} catch (AppHost.AppExit e) {
					break;
				} catch (Exception e) {
					System.out.println("[host] command failed: " + e);
				}
			}
		} catch (AppHost.AppExit e) {
			// the app ended its process
		} finally {
			host.close();
			server.stop();
		}
	}

	private static void run(AppHost host, StoreServer server, String[] w, String cmd) throws Exception {
		switch (w[0]) {
		case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "click":
			// Finds the R.id field by this exact name through reflection; an unknown name throws,
			// and the caller prints the failure.
			host.click(galronor.semoor.R.id.class.getField(w[1]).getInt(null)); break;
		case "back": host.top().onBackPressed(); host.pump(200); break;
		case "shot": host.screenshot(new File(System.getProperty("basedir", "."), "target/screens/shot-" + System.currentTimeMillis() + ".png")); break;
		// Seconds may be fractional: "wait 0.5" pumps 500 ms.
		case "wait": host.pump((long) (1000 * Double.parseDouble(w[1]))); break;
		case "screens":
			for (Activity a : host.activities()) System.out.println("[host] stack: " + a.getClass().getSimpleName());
			break;
		// The plugged value is 0 when it is left out.
		case "battery": host.battery(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0); host.pump(200); break;
		case "press": host.tapButton(w[1]); break;
		// substring(5) drops "type " and keeps the rest as typed, so "type a b" enters "a b".
		case "type": host.type(cmd.substring(5)); break;
		default: System.out.print(server.command(cmd));
		}
	}
}
