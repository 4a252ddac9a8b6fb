package com.zenvidor.qjcl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvidor.qjcl.activity.MoreActivity;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.media.MediaPlayerM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ringserver.RingServer;

/**
 * Runs each test against a fresh ring server stand-in, with the app's shared state as at a new
 * start, and drives the screens the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected RingServer server;
	protected ImusicApplication app;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// A new server for every test; the two API URLs below are taken from it, so no request
		// reaches an earlier test's server.
		server = new RingServer(0);
		ImusicGetApiImpl.CLIENT_URL = server.url("ringACT");
		ImusicGetApiImpl.SEND_SMS = server.url("sendMsg");
		// Login state, lists and the key live in static fields that outlive a test, so each is
		// reset here; a leftover value would carry one test's login into the next.
		ImusicGetApiImpl.key = "";
		ImusicApplication.islogin = false;
		ImusicApplication.phone = "";
		ImusicApplication.qjinfo = null;
		ImusicApplication.mylist = null;
		ImusicApplication.tjlist = null;
		ImusicApplication.qjlists.clear();
		ImusicApplication.errorKey = null;
		// Stops any preview a previous test left playing.
		MediaPlayerM.stopMediaPlay();
		app = ImusicApplication.getInstance();
	}

	/** Ends the screens, then no worker the app started may be left waiting in its Looper. */
	@After
	public void stopServer() {
		server.stop();
		screens.forEach(ActivityController::destroy);
		// Passes once no thread's stack shows both Looper.loop and an app class; otherwise fails
		// with "timed out" after the waitFor limit.
		waitFor(() -> Thread.getAllStackTraces().values().stream().map(Arrays::toString)
				.noneMatch(s -> s.contains("android.os.Looper.loop") && s.contains("com.zenvidor.qjcl.")));
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Starts the screen while the service can't be reached, and lets it answer again once the screen says 网络异常. */
	protected <T extends Activity> T startWithServiceDown(Class<T> cls) {
		String service = ImusicGetApiImpl.CLIENT_URL;
		// Restored only after the toast, so every request made while the screen starts fails and
		// later ones reach the server again.
		ImusicGetApiImpl.CLIENT_URL = "http://127.0.0.1:1/ringACT";
		T screen = start(cls);
		waitForToast(app.getString(R.string.netNotWork));
		ImusicGetApiImpl.CLIENT_URL = service;
		return screen;
	}

	/** The intent of the screen the app asked for last, after all pending work. */
	protected Intent nextIntent() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Drains the queue and keeps the last intent; the earlier ones are discarded, so a later
		// call sees only intents started after this one.
		while (shadowOf(app).peekNextStartedActivity() != null) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	/** Builds the screen the app asked for last. */
	protected Activity follow() throws Exception {
		Intent intent = nextIntent();
		assertNotNull(intent.getComponent());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected Class<?> nextScreen() throws Exception {
		return Class.forName(nextIntent().getComponent().getClassName());
	}

	/** Runs the main looper until the condition holds, while worker threads go on. */
	protected void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms sleep give worker threads about ten seconds; idling runs the
		// main-thread work they post back.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of cutting the wait short unnoticed.
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through the More screen's account row and the login screen. */
	protected void login() throws Exception {
		start(MoreActivity.class).findViewById(R.id.more_account).performClick();
		Activity login = follow();
		((TextView) login.findViewById(R.id.login_user_phone)).setText(PHONE);
		((TextView) login.findViewById(R.id.login_user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		waitFor(login::isFinishing);
		// Drops the intents login itself started, so the caller's nextIntent sees only what
		// happens next.
		shadowOf(app).clearNextStartedActivities();
	}
}
