/*
 * Boots the app under Robolectric beside a StoreServer that serves stubs/data, waits for the
 * table-wait screen, and closes both after each test. Subclasses call bootToTableWait for freshly
 * installed storage. They call startToTableWait instead when they have prepared the storage
 * themselves. serverSaw polls the server's logged lines while pumping the app's looper.
 */
package galronor;

import java.io.File;

import galronor.common.Mod_Init;
import galronor.semoor.FormMain;
import galronor.stub.StoreServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the job tests: the app on its host (AppHost) beside the store-server stand-in, started
 * from Start as a tablet starts it. Surefire gives each test class its own JVM, as the app keeps
 * its state in statics like one Android process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
	public static final File BASE = new File(System.getProperty("basedir", "."));
	protected AppHost host = new AppHost();
	protected StoreServer server;

	/** A tablet with the app's data installed, started until the table-wait screen is up and the first download ran. */
	protected FormMain bootToTableWait() throws Exception {
		AppHost.prepareStorage(true);
		return startToTableWait();
	}

	/** The same start on the device as it is now. */
	protected FormMain startToTableWait() throws Exception {
		server = StoreServer.start(new File(BASE, "stubs/data"));
		host.screenshotsTo(new File(BASE, "target/screens/" + getClass().getSimpleName()));
		host.start();
		// Ready means FormMain is on top, bolLoadData has been set and no UpdateUrl lane is busy.
		// Up to 60 s is allowed. The result is not checked here, so a slow start only shows up at
		// the test's next assertion.
		host.pumpUntil(() -> host.top() instanceof FormMain && Mod_Init.bolLoadData != null
				&& !Mod_Init.isLaneBusy.containsKey("UpdateUrl"), 60000);
		// Another half second lets work posted on the main looper settle before the top activity
		// is cast.
		host.pump(500);
		return (FormMain) host.top();
	}

	/** Pumps until the stand-in has logged a line containing the text. */
	protected boolean serverSaw(String text, long millis) throws Exception {
		return host.pumpUntil(() -> server.lines().stream().anyMatch(l -> l.contains(text)), millis);
	}

	@After
	public void closeHost() {
		host.close();
		// server stays null when a test failed before startToTableWait ran.
		if (server != null) server.stop();
	}
}
