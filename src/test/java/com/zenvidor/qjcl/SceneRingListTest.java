/*
 * Tests a scene's ring list and holds static helpers that the other screen tests share. The
 * helpers find a row by its child position once the list is laid out, read adapter values by
 * reflection, click and then idle the main looper, accept the latest dialog, and drag the list to
 * trigger a pull refresh. The tests cover the owned and active marks, the pull threshold, one open
 * row panel and one preview at a time, setting a scene ring for the chosen hours, ordering before
 * setting, the ring quick set picks, and a key the server rejects.
 */
package com.zenvidor.qjcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.qjcl.activity.MainActivity;
import com.zenvidor.qjcl.activity.QJRingListActivity;
import com.zenvidor.qjcl.activity.UserLoginActivity;
import com.zenvidor.qjcl.adapter.wheel.WheelView;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: a scene's ring list, the row panel and preview, setting a scene ring, quick set. */
public class SceneRingListTest extends AppHarness {
	/**
	 * This is the toast text after quick set succeeds, which names the two-hour default.
	 */
	private static final String SET_OK = "情景彩铃设置成功！默认时长2小时。";

	@Before
	public void audio() throws Exception {
		// Each media source reports a 30-second length and a 200 ms preparation delay. Idling 200
		// ms therefore finishes preparing, and 31 seconds passes the end of the ring.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 200));
	}

	/** Opens the scene list as the main screen's row for that scene does. */
	static ListView open(AppHarness t, int qjcltype) {
		// open builds the same intent that a main screen row sends, with the scene type as
		// qjcltype.
		Intent intent = new Intent(t.app, QJRingListActivity.class).putExtra("qjcltype", qjcltype);
		return rows(t, t.start(QJRingListActivity.class, intent));
	}

	static ListView rows(AppHarness t, Activity screen) {
		ListView list = screen.findViewById(R.id.MyListView);
		// Waiting for a child beyond the headers means data rows are laid out, not just that an
		// adapter is set.
		t.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	static View row(ListView list, int i) {
		// getChildAt counts from the first visible position, so only rows on screen can be read.
		// With one header and position 0 first, row 2 is child 3.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The adapter's value of the property key for row i. */
	static String item(ListView list, int i, String key) throws Exception {
		// The headers are unwrapped, and get(int, Object) is called by reflection, so this class
		// needs no compile-time reference to the wrapped adapter's type.
		Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return (String) adapter.getClass().getMethod("get", int.class, Object.class).invoke(adapter, i, key);
	}

	static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		// Idling runs work the click posted, so a dialog or toast exists before the caller looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// This is the latest dialog of the whole app, so callers read it right after the action
		// that opens it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void yes() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the positive button lets the dialog's action post its work before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down by distance in small moves, then lets go. */
	static void pull(ListView list, float distance) {
		// All events share the down time t, and ten moves go distance/10 further each before UP at
		// the full distance. For 2000, the moves are at y = 205, 405 and so on up to 2005.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		for (int k = 1; k <= 10; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 20, 5 + distance * k / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 20, 5 + distance, 0));
	}

	static int headHeight(ListView list) {
		// This header content height is the unit for a pull: one height is too short to refresh,
		// four is enough.
		return list.findViewById(R.id.head_contentLayout).getHeight();
	}

	@Test
	public void showsTheScenesRingsMarksOwnedAndActiveAndRefreshes() throws Exception {
		login();
		// Ring 600001 is made the active scene for three hours. 600001 is then dropped from the
		// local owned list, and 600003 is ordered on the server and the library fetched again
		// before the list opens.
		assertTrue(ImusicGetApiImpl.setRingTime(PHONE, "600001", 3));
		ImusicApplication.qjinfo = ImusicGetApiImpl.queryUserRingSet(PHONE);
		ImusicApplication.mylist.removeIf(r -> r.getRingcode().equals("600001"));
		ImusicGetApiImpl.downRing(PHONE, "600003", 1);
		ImusicGetApiImpl.getUserLibrary(PHONE);
		ListView list = open(this, 0);
		QJRingListActivity screen = (QJRingListActivity) list.getContext();
		assertEquals("情景彩铃-开会", text(screen, R.id.title));
		// The active ring comes first, shows doing and offers 取消设置. Row 1 lacks the owned mark dg,
		// and row 2 has it and offers 设置.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View active = row(list, 0);
		assertEquals("会议中请稍后来电", label(active, R.id.ItemTitle));
		assertEquals("情景之声", label(active, R.id.ItemText));
		assertEquals("2元/首", label(active, R.id.ItemText2));
		assertEquals("有效期:2027-12-31", label(active, R.id.ItemText3));
		assertEquals(View.VISIBLE, active.findViewById(R.id.doing).getVisibility());
		assertEquals("取消设置", label(active, R.id.ring_set));
		assertEquals("正在开会，稍后再给您...", label(row(list, 1), R.id.ItemTitle));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.dg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.dg).getVisibility());
		assertEquals("设置", label(row(list, 2), R.id.ring_set));
		String cover = server.baseUrl() + "/img/600001.png";
		// The cover is first found in the memory cache by its URL and is also written to the file
		// cache.
		waitFor(() -> app.getImageCache().get(cover) != null);
		assertNotNull(app.getFileFromSDCard(cover));
		// The loaded rings are cached in qjlists under the scene type as the string 0.
		assertEquals(3, ImusicApplication.qjlists.get("0").size());
		assertEquals("600001", item(list, 0, "ringcode"));

		pull(list, headHeight(list) * 4);
		waitForToast(app.getString(R.string.refresh));

		screen.onBackPressed();
		assertEquals(MainActivity.class, nextScreen());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aShortPullDoesNotRefreshALongOneDoes() throws Exception {
		ListView list = open(this, 0);
		// Clearing earlier toasts means a null latest toast shows that the short pull showed none.
		ShadowToast.reset();
		pull(list, headHeight(list));
		// A second of looper time passes with no refresh toast after a pull of one header height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowToast.getTextOfLatestToast());
		pull(list, headHeight(list) * 4);
		waitForToast(app.getString(R.string.refresh));
		// The long pull shows exactly one toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aRowOpensItsPanelClosesTheOtherAndPreviewsOneRingAtATime() throws Exception {
		ListView list = open(this, 0);
		View first = row(list, 0), second = row(list, 1);
		first.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.operate_layout).getVisibility());
		// A new screen for the same scene shows the row's panel closed, so the open panel belongs
		// to one screen only.
		assertEquals(View.GONE, row(open(this, 0), 0).findViewById(R.id.operate_layout).getVisibility());
		second.performClick();
		assertEquals(View.GONE, first.findViewById(R.id.operate_layout).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.operate_layout).getVisibility());
		// Clicking the open row again closes its panel.
		second.performClick();
		assertEquals(View.GONE, second.findViewById(R.id.operate_layout).getVisibility());

		TextView test1 = first.findViewById(R.id.ring_test), test2 = second.findViewById(R.id.ring_test);
		test1.performClick();
		// While the player prepares, the label shows 稍后...; after the 200 ms delay it turns to 停止.
		// Starting another row's preview stops the first and resets its label.
		assertEquals("稍后...", test1.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("停止", test1.getText().toString());
		test2.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("试听", test1.getText().toString());
		assertEquals("停止", test2.getText().toString());
		test2.performClick();
		// Clicking the playing row's button again stops it and resets its label at once.
		assertEquals("试听", test2.getText().toString());
	}

	@Test
	public void thePreviewButtonComesBackWhenTheRingEndsOrFails() throws Exception {
		ListView list = open(this, 0);
		TextView test = row(list, 0).findViewById(R.id.ring_test);
		test.performClick();
		// 31 seconds passes the 30-second length, so playback ends and the label returns to 试听.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("试听", test.getText().toString());
		// With no media info and an IOException set for this ring's URL, the next preview fails,
		// yet the label returns to 试听 and the button stays enabled.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
				server.baseUrl() + "/ring/600001.mp3"), new java.io.IOException("no audio"));
		test.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("试听", test.getText().toString());
		assertTrue(test.isEnabled());
	}

	@Test
	public void settingAnOwnedRingSetsTheSceneForTheChosenHoursAndCancelClearsIt() throws Exception {
		login();
		ListView list = open(this, 0);
		click(row(list, 0), R.id.ring_set);
		// The hour wheel starts at item 1, and a fifth of its height is taken as one item's
		// height.
		WheelView hours = dialog().findViewById(R.id.hour);
		assertEquals(1, hours.getCurrentItem());
		int item = hours.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// Dragging up by two items plus one pixel moves the wheel from item 1 to item 3.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 10, 100 - item * 2 - 1, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 10, 100 - item * 2 - 1, 0));
		assertEquals(3, hours.getCurrentItem());
		yes();
		waitForToast(app.getString(R.string.qj_set_suc));
		assertEquals("600001", server.scene(PHONE));
		waitFor(() -> "取消设置".equals(label(row(list, 0), R.id.ring_set)));
		// Choosing item 3 leaves a remaining time that begins 03:59, just under four hours.
		assertTrue(ImusicApplication.qjinfo[1].startsWith("03:59"));

		// Clicking set on the active ring cancels it at once, with no dialog, and clears both the
		// server scene and qjinfo.
		click(row(list, 0), R.id.ring_set);
		waitForToast("取消情景彩铃成功！");
		assertNull(server.scene(PHONE));
		assertNull(ImusicApplication.qjinfo);
	}

	@Test
	public void settingARingNotOwnedOrdersItFirst() throws Exception {
		login();
		ListView list = open(this, 0);
		// Row 1 is not owned, so confirming set opens an order dialog with the full name, price
		// and date. After the order, the server holds the ring with 0, not as a default, and makes
		// it the scene.
		click(row(list, 1), R.id.ring_set);
		yes();
		AlertDialog order = dialog();
		assertEquals("《正在开会，稍后再给您回电话》", ((TextView) order.findViewById(R.id.ringorder_ringname)).getText().toString());
		assertEquals("3元/首", ((TextView) order.findViewById(R.id.ringorder_ringprice)).getText().toString());
		assertEquals("2027-12-31", ((TextView) order.findViewById(R.id.ringorder_ringdate)).getText().toString());
		yes();
		waitForToast(app.getString(R.string.qj_set_suc));
		assertEquals("0", server.owned(PHONE).get("600002"));
		assertEquals("600002", server.scene(PHONE));
	}

	@Test
	public void settingWhenLoggedOutOpensLogin() throws Exception {
		ListView list = open(this, 0);
		// While logged out, confirming set leads to the login screen.
		click(row(list, 0), R.id.ring_set);
		yes();
		assertEquals(UserLoginActivity.class, nextScreen());
	}

	/**
	 * Quick set is the first radio button on the scene screen, and idling lets its click's posted
	 * work run.
	 */
	private void quickSet(int qjcltype) {
		ListView list = open(this, qjcltype);
		((Activity) list.getContext()).findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickSetUsesAnOwnedRingOfTheScene() throws Exception {
		login();
		// For type 0 quick set uses 600001, a ring the user already owns.
		quickSet(0);
		waitForToast(SET_OK);
		assertEquals("600001", server.scene(PHONE));
		assertEquals("600001", ImusicApplication.qjinfo[0]);
	}

	@Test
	public void quickSetOrdersAFreeRingAndMakesItTheDefault() throws Exception {
		login();
		// For type 1 the user owns no ring of the scene, so free ring 600201 is ordered, becomes
		// the default, and 600001 loses its default flag.
		quickSet(1);
		waitForToast(SET_OK);
		assertEquals("600201", server.scene(PHONE));
		assertEquals("1", server.owned(PHONE).get("600201"));
		assertEquals("0", server.owned(PHONE).get("600001"));
	}

	@Test
	public void quickSetOffersTheFirstRingWhenNoneIsOwnedOrFree() throws Exception {
		login();
		// For type 7 no ring is owned or free, so an order dialog offers the scene's first ring.
		quickSet(7);
		AlertDialog order = dialog();
		assertEquals("《嘘，正在上课》", ((TextView) order.findViewById(R.id.ringorder_ringname)).getText().toString());
		yes();
		waitForToast(SET_OK);
		assertEquals("600101", server.scene(PHONE));
	}

	@Test
	public void quickSetWithAnEmptyLibraryStillGetsTheFreeRing() throws Exception {
		login();
		// Even with an empty library, quick set for type 1 still orders and sets the free ring.
		assertTrue(ImusicGetApiImpl.delRing(PHONE, "600001") && ImusicGetApiImpl.delRing(PHONE, "700002"));
		ImusicGetApiImpl.getUserLibrary(PHONE);
		quickSet(1);
		waitForToast(SET_OK);
		assertEquals("600201", server.scene(PHONE));
	}

	@Test
	public void afterAFailedLoadQuickSetStaysUsableAndAPullShowsTheList() throws Exception {
		// After the failed load, the quick set click leaves the button unchecked. After a pull,
		// the rows are there and the click asks for login.
		QJRingListActivity screen = startWithServiceDown(QJRingListActivity.class);
		RadioButton quick = screen.findViewById(R.id.radio_button0);
		quick.performClick();
		assertTrue(!quick.isChecked());
		ListView list = screen.findViewById(R.id.MyListView);
		pull(list, 2000);
		waitForToast(app.getString(R.string.refresh));
		assertEquals(3, rows(this, screen).getAdapter().getCount() - list.getHeaderViewsCount());
		quick.performClick();
		assertEquals(UserLoginActivity.class, nextScreen());
	}

	@Test
	public void quickSetWhenLoggedOutOpensLogin() throws Exception {
		quickSet(0);
		assertEquals(UserLoginActivity.class, nextScreen());
	}

	@Test
	public void aKeyTheServerNoLongerKnowsSendsTheUserToLogin() throws Exception {
		login();
		// When the server rejects the key, the loginrep toast shows, login is asked for and no
		// scene is set. isErrorKey is false again afterwards.
		ImusicGetApiImpl.key = "stale";
		quickSet(0);
		waitForToast(app.getString(R.string.loginrep));
		assertEquals(UserLoginActivity.class, nextScreen());
		assertNull(server.scene(PHONE));
		assertTrue(!ImusicApplication.isErrorKey());
	}
}
