/*
 * Drives the app's entry screens under Robolectric through the harness it extends, and checks
 * which screen each one leads to. Each test starts an activity, advances the main looper's clock,
 * then reads the next screen that was started. The splash tests first clear the ImusicApplication
 * static fields, so the asserts that follow can only pass on what the splash itself set. In the
 * first test the order matters: the second launch only goes past the guide because the first pass
 * was taken.
 */
package com.zenvidor.qjcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.zenvidor.qjcl.activity.GuideActivity;
import com.zenvidor.qjcl.activity.MainActivity;
import com.zenvidor.qjcl.activity.MoreActivity;
import com.zenvidor.qjcl.activity.StartActivity;
import com.zenvidor.qjcl.api.entity.User;

import java.time.Duration;

import org.junit.Test;

/** Jobs 1, 2 and 16: the start, the automatic login and the help pages. */
public class StartTest extends AppHarness {

	/**
	 * Resolves the activity the package manager lists as the launch entry, so the test takes the
	 * path a home screen would instead of naming the guide class.
	 */
	private Activity launcher() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/**
	 * Expects four pages and an entry button that stays hidden until the last page, index 3, is
	 * reached. A click on that button must then open StartActivity.
	 */
	private void showsPagesThenSplash(Activity guide) throws Exception {
		ViewPager pager = guide.findViewById(R.id.view_pager);
		View entry = guide.findViewById(R.id.entry);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, entry.getVisibility());
		// The smooth scroll is animated, so the clock is advanced a second and computeScroll is
		// called to let the pager settle before the button is checked.
		pager.setCurrentItem(3, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		assertEquals(StartActivity.class, nextScreen());
	}

	@Test
	public void firstStartShowsTheGuideLaterStartsGoToTheSplashThenMain() throws Exception {
		Activity guide = launcher();
		assertTrue(guide instanceof GuideActivity);
		showsPagesThenSplash(guide);

		// Once the guide has been passed, a new launch finishes at once and hands on to the
		// splash.
		Activity again = launcher();
		assertTrue(again.isFinishing());
		Activity splash = follow();
		assertTrue(splash instanceof StartActivity);
		// Nothing has started by 400 ms, but the main screen has by 500 ms, which pins the splash
		// delay between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class, nextScreen());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLogsTheSavedUserInAgainAndLoadsHisState() throws Exception {
		login();
		server.scene(PHONE);
		// Clears the login flag and the ring list so that the asserts below show what the splash
		// restored.
		ImusicApplication.islogin = false;
		ImusicApplication.mylist = null;
		start(StartActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MainActivity.class, nextScreen());
		assertTrue(ImusicApplication.islogin);
		assertEquals(PHONE, ImusicApplication.phone);
		// Shows that the splash also loaded the user's rings, scene info and push messages, not
		// just the login.
		assertEquals(2, ImusicApplication.mylist.size());
		assertEquals("0", ImusicApplication.qjinfo[0]);
		assertEquals(2, app.getListPushLength());
		// The saved row must hold the password used and the key from this new login.
		User saved = app.getUserFromDb(app, 1);
		assertEquals(PASSWORD, saved.getPassword());
		assertEquals(com.zenvidor.qjcl.api.ImusicGetApiImpl.key, saved.getKey());
	}

	@Test
	public void splashFallsBackToTheSavedKeyWhenThePasswordChanged() throws Exception {
		login();
		// Keeps the saved key but stores a wrong password, so the splash can only log in through
		// the key.
		app.saveUserToDb(app, PHONE, "999999", com.zenvidor.qjcl.api.ImusicGetApiImpl.key);
		ImusicApplication.islogin = false;
		start(StartActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MainActivity.class, nextScreen());
		assertTrue(ImusicApplication.islogin);
	}

	@Test
	public void helpShowsThePagesEveryTimeAndBackReturnsToMore() throws Exception {
		launcher();
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.more_help).performClick();
		Activity help = follow();
		assertNotNull(help.findViewById(R.id.view_pager));
		// Help reuses the guide's pager and entry button, and Back on it must lead to
		// MoreActivity.
		showsPagesThenSplash(help);
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MoreActivity.class, nextScreen());
	}
}
