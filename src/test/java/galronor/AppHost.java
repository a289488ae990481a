/*
 * Keeps a stack of ActivityControllers with their intents in start order, and moves it forward
 * only while pumping. Each 20 ms step idles the main looper; follow then launches requested
 * activities, drops finished ones, hands results to the one beneath, logs toasts and shoots new
 * windows. Button lookups, taps and typing first look for a showing dialog owned by the top
 * activity and otherwise use that activity's window. The security manager set in start stays until
 * close.
 */
package galronor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import galronor.model.Btn;
import galronor.views.MyView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the app under Robolectric, shared by the launcher and the tests: device
 * storage at /sdcard, a landscape 1024x600 screen, an activity stack that starts what the app
 * starts and finishes what it finishes, a main looper pumped in step with the app's threads,
 * taps, and a PNG of each new screen. The app's System.exit ends the "process": the calling
 * worker thread stops there, and the launcher stops pumping.
 */
public final class AppHost {
	public static final File SDCARD = new File("/sdcard");
	public static final File ROOT = new File(SDCARD, "SemoorII");

	/** Thrown on the host's own thread when the app calls System.exit there. */
	public static final class AppExit extends Error {
		AppExit(int status) {
			super("app exit " + status);
		}
	}

	/**
	 * Activities in launch order, with the top one last. intents is index-aligned with it, so both
	 * lists are always added to and removed from together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	/**
	 * The thread that built the host, which is the one that pumps. checkExit compares against it
	 * to tell host from worker threads.
	 */
	private final Thread hostThread = Thread.currentThread();
	/**
	 * volatile because checkExit sets it on app threads while the host thread reads it in
	 * pumpUntil.
	 */
	private volatile boolean exited;
	private File shots;
	private int shotNo;
	/**
	 * The window last shot, compared by identity, so each new dialog or activity instance gets one
	 * screenshot.
	 */
	private Object lastShown;
	/**
	 * ShadowToast's count at the last check, so toasts are logged only when the count grows.
	 */
	private int toastCount;
	public boolean verbose = true;

	/**
	 * Storage as a tablet has it: /sdcard with Download, external storage pointed at it. With
	 * installed, SemoorII holds the app's first-run data as its own install unpacks it; without,
	 * there is no SemoorII folder at all.
	 */
	public static void prepareStorage(boolean installed) throws Exception {
		// Removes both the unpacked folder and any zip left by a previous run, so installed false
		// really means no SemoorII at all.
		deleteTree(ROOT);
		new File(SDCARD, "SemoorII.zip").delete();
		prepareStorageKeep();
		if (!installed) return;
		try (ZipInputStream zin = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("SemoorII.zip"))) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
				File f = new File(ROOT, e.getName());
				if (e.isDirectory()) { f.mkdirs(); continue; }
				f.getParentFile().mkdirs();
				// Files.copy reads just the current entry from the zip stream. It throws if the
				// target exists, which the deleteTree above prevents.
				Files.copy(zin, f.toPath());
			}
		}
	}

	/** The same device, with the SemoorII folder as the last run left it. */
	public static void prepareStorageKeep() {
		new File(SDCARD, "Download").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void deleteTree(File f) {
		File[] list = f.listFiles();
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Failed deletes are ignored.
		if (list != null) for (File c : list) deleteTree(c);
		f.delete();
	}

	public AppHost screenshotsTo(File dir) {
		shots = dir;
		dir.mkdirs();
		return this;
	}

	/** Starts the app as its launcher icon does. */
	public Activity start() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			// All permission checks pass, so this manager only changes exec of su and exit.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			// a tablet without root: there is no su to run
			@Override public void checkExec(String cmd) {
				if (cmd.equals("su")) throw new SecurityException("Cannot run program \"su\": not found");
			}
			@Override public void checkExit(int status) {
				// Only the first exit is recorded and blocked.
				if (exited) return;
				exited = true;
				log("app: System.exit(" + status + ")");
				// On the host thread the Error unwinds to the test, which can catch AppExit. Any
				// other caller sleeps here until interrupted, so that thread does no further work.
				if (Thread.currentThread() == hostThread) throw new AppExit(status);
				while (true) {
					try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { return; }
				}
			}
		});
		battery(80, BatteryManager.BATTERY_PLUGGED_AC);
		// the device plays any video file it is given for 3 s; a start before a file is set ends at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("none"), new ShadowMediaPlayer.MediaInfo(0, 0));
		// Every new player gets the none source at once, which the zero-length info maps to an
		// immediate end until the app sets a real file.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
		launch(new Intent(RuntimeEnvironment.getApplication(), galronor.semoor.Start.class));
		return top();
	}

	/** The device's sticky battery status, as Android broadcasts it. */
	public void battery(int level, int plugged) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
		i.putExtra(BatteryManager.EXTRA_LEVEL, level);
		i.putExtra(BatteryManager.EXTRA_SCALE, 100);
		i.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		// The broadcast is sticky, so receivers registered later still get the latest status when
		// they register.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
	}

	/** Ends the run: lets surefire and the launcher exit normally again. */
	public void close() {
		// Setting exited also stops every pumpUntil loop at its next step.
		exited = true;
		System.setSecurityManager(null);
	}

	public boolean exited() {
		return exited;
	}

	public Activity top() {
		// Null before start or once every activity has closed; callers that dereference it then
		// throw.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> l = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) l.add(c.get());
		return l;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws ClassNotFoundException {
		// The class is loaded from the intent's component name, so the intent must name one.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The old top is paused before the new one is set up, in the same order the platform uses.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		intents.add(intent);
		log("screen: " + cls.getSimpleName());
		try {
			// setup drives create, start, postCreate, resume and visible in one call.
			c.setup();
		} catch (AppExit e) {
			throw e;
		} catch (RuntimeException e) {
			log("app crash in " + cls.getSimpleName() + ": " + e);
			throw e;
		}
	}

	/** Runs the main looper for the given time, in real time beside the app's own threads. */
	public void pump(long millis) throws Exception {
		pumpUntil(() -> false, millis);
	}

	/** Pumps until the condition holds or the time is up; true when it holds. */
	public boolean pumpUntil(BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// After an exit the looper is not run again; the condition is checked once and
			// returned.
			if (exited) return done.getAsBoolean();
			// Each step advances looper time by 20 ms and also sleeps 20 ms of real time, so the
			// app's own threads keep roughly in step. A 5000 ms wait is therefore at most about
			// 250 steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last check after the deadline catches a condition met during the final sleep.
		return done.getAsBoolean();
	}

	/** Starts what the app started, closes what it finished, reports new toasts and screens. */
	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			// Only activities of the app's own package are launched. Other intents are logged and
			// dropped.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				// a singleTop activity already on top gets the intent instead of a second instance
				if (top() != null && top().getComponentName().equals(next.getComponent())
						&& app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
					stack.get(stack.size() - 1).newIntent(next);
					continue;
				}
				launch(next);
			} else {
				log("app asked the system for: " + next);
			}
		}
		// Walking from the top down means removing index i never shifts entries still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (a.isFinishing() || a.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				Intent requested = intents.remove(i);
				// The lifecycle is driven to destroy only when the app has not destroyed the
				// activity already.
				if (!a.isDestroyed()) c.pause().stop().destroy();
				log("closed: " + a.getClass().getSimpleName());
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
					try {
						// The closed activity's result and its original intent go to the new top.
						// receiveResult throws when that intent was not started for a result, and
						// that is swallowed.
						shadowOf(under.get()).receiveResult(requested, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without a request code
					}
					// Only a closed top resumes the one beneath. A finished activity further down
					// leaves the top as it is.
					under.resume();
				}
			}
		}
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			// Only the latest toast text is logged, even if several appeared since the last step.
			log("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Object shown = topWindow();
		if (shown != null && shown != lastShown) {
			lastShown = shown;
			if (shots != null) {
				// 300 ms more of looper time, without follow, lets the new window draw before the
				// shot.
				pumpQuietly();
				// Shots are numbered in the order windows appear, for example 03-FormMain.png for
				// the third new window.
				screenshot(new File(shots, String.format("%02d-%s.png", ++shotNo, shown.getClass().getSimpleName())));
			}
		}
	}

	private void pumpQuietly() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, so the most recent showing dialog of the top activity wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && ownedByTop(shown.get(i))) return shown.get(i);
		}
		return null;
	}

	/** False for a dialog of an activity under the top one: it stays behind that activity. */
	private boolean ownedByTop(Dialog d) {
		Context owner = d.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		return !(owner instanceof Activity) || owner == top();
	}

	private Object topWindow() {
		Dialog d = topDialog();
		return d != null ? d : top();
	}

	/** Draws the top activity and any dialog shown over it. */
	public Bitmap screenshot(File out) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		Activity a = top();
		if (a != null) a.getWindow().getDecorView().draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing() || !ownedByTop(d)) continue;
			View v = d.getWindow().getDecorView();
			canvas.save();
			// Each dialog is centred on the 1024x600 screen and drawn in list order, so newer ones
			// cover older ones. tap uses the same offset.
			canvas.translate((1024 - v.getWidth()) / 2f, (600 - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		log("shot: " + out);
		return bitmap;
	}

	/** A finger tap at screen pixel (x, y) on the topmost window. */
	public void tap(int x, int y) throws Exception {
		Dialog d = topDialog();
		View target;
		float dx = x, dy = y;
		if (d != null) {
			target = d.getWindow().getDecorView();
			// A 400x200 dialog is centred at (312, 200), so a screen tap at (512, 300) lands at
			// (200, 100) inside it.
			dx -= (1024 - target.getWidth()) / 2f;
			dy -= (600 - target.getHeight()) / 2f;
		} else {
			// With no dialog and no activity this throws, since top() is null.
			target = top().getWindow().getDecorView();
		}
		tapIn(target, dx, dy);
	}

	private void tapIn(View target, float dx, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx, dy, 0);
		target.dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		// The up event is stamped 60 ms after down, matching the looper time idled between them.
		MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, dx, dy, 0);
		target.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		// A further 200 ms lets the app react and lets follow pick up any screen it opened.
		pump(200);
	}

	/** The visible XML-screen button of that name on the topmost window, or null. */
	public Btn button(String name) {
		Dialog d = topDialog();
		List<MyView> views = new ArrayList<>();
		collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), views);
		for (MyView v : views) {
			for (Btn b : v.Btns) {
				// Hidden buttons are skipped, and the first visible match in collect's order wins.
				if (name.equals(b.getName()) && b.getVisible()) return b;
			}
		}
		return null;
	}

	/** A finger tap on the middle of the named XML-screen button, where the screen shows it. */
	public void tapButton(String name) throws Exception {
		Dialog d = topDialog();
		List<MyView> views = new ArrayList<>();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		collect(root, views);
		for (MyView v : views) {
			for (Btn b : v.Btns) {
				if (!name.equals(b.getName()) || !b.getVisible()) continue;
				int[] at = new int[2];
				v.getLocationInWindow(at);
				int[] origin = new int[2];
				root.getLocationInWindow(origin);
				// Button rects are in their MyView's coordinates. Adding the view's offset from
				// the root gives the point to dispatch in the root.
				tapIn(root, at[0] - origin[0] + b.getRect().centerX(), at[1] - origin[1] + b.getRect().centerY());
				return;
			}
		}
		// Fails rather than tapping nowhere, naming the window that was searched.
		throw new IllegalStateException("no button " + name + " on " + topWindow());
	}

	private static void collect(View v, List<MyView> out) {
		// Only shown MyViews are collected, but the children of every view are still walked.
		if (v instanceof MyView && v.isShown()) out.add((MyView) v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited last first, so views drawn over others are found first.
			for (int i = g.getChildCount() - 1; i >= 0; i--) collect(g.getChildAt(i), out);
		}
	}

	/** Text typed on the soft keyboard into the focused text field of the topmost window (else its first one). */
	public void type(String text) throws Exception {
		Dialog d = topDialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		View field = root.findFocus();
		// If focus is not on a text field, the first shown EditText in depth-first order is used.
		if (!(field instanceof EditText)) field = firstField(root);
		if (field == null) throw new IllegalStateException("no text field on " + topWindow());
		((EditText) field).append(text);
		pump(200);
	}

	private static EditText firstField(View v) {
		if (v instanceof EditText && v.isShown()) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText f = firstField(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** A tap on a view of the top activity, by its id. */
	public void click(int viewId) throws Exception {
		View v = topDialog() != null ? topDialog().findViewById(viewId) : top().findViewById(viewId);
		if (v == null) throw new IllegalStateException("no view " + Integer.toHexString(viewId));
		// performClick runs the click handling directly, with no touch events.
		v.performClick();
		pump(200);
	}

	public void log(String line) {
		if (verbose) System.out.println("[host] " + line);
	}

	/** Text of the latest toast, or null. */
	public static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ShadowToast.getTextOfLatestToast();
	}
}
