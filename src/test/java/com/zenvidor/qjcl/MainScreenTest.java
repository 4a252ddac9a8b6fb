/*
 * Checks the main screen's list, the bottom tab bar that four screens share, and the double Back
 * press that exits. The list has a header holding a banner pager and its dots, followed by eight
 * scene rows. Which row shows the doing marker is decided from ImusicApplication.qjinfo, whose
 * third element is a scene type matched against each row. The tabs are checked from each screen
 * both logged out and logged in, because the second tab leads either to login or to ring
 * management.
 */
package com.zenvidor.qjcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidor.qjcl.activity.MainActivity;
import com.zenvidor.qjcl.activity.MoreActivity;
import com.zenvidor.qjcl.activity.QJRingListActivity;
import com.zenvidor.qjcl.activity.RingListActivity;
import com.zenvidor.qjcl.activity.TJRingListActivity;
import com.zenvidor.qjcl.activity.UserLoginActivity;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: the main screen, the bottom tabs and leaving the app. */
public class MainScreenTest extends AppHarness {
	/**
	 * These are the row titles in display order, indexed like ROW_TYPES.
	 */
	private static final String[] SCENES = { "开会", "上课", "开车", "休息时间", "洗澡", "就餐", "下班", "漫游" };
	// 首页各行对应的情景类型
	private static final String[] ROW_TYPES = { "0", "8", "6", "5", "2", "1", "3", "4" };

	/**
	 * The adapter is asked for a new view at the header count plus the position. Each call
	 * therefore reflects the current qjinfo without the list being laid out again.
	 */
	private View row(ListView list, int position) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/**
	 * Robolectric records the resource a drawable was inflated from, and that id is what tells the
	 * dot images apart.
	 */
	private int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsBannerScenesAndTheActiveSceneAndOpensASceneList() throws Exception {
		login();
		// Ring 600001 is set as a scene for 2 hours on the server, and qjinfo is read back from
		// it, so the first row is the one expected to be active.
		assertTrue(ImusicGetApiImpl.setRingTime(PHONE, "600001", 2));
		ImusicApplication.qjinfo = ImusicGetApiImpl.queryUserRingSet(PHONE);
		MainActivity main = start(MainActivity.class);
		ListView list = main.findViewById(R.id.MyListView);
		ViewPager banner = list.findViewById(R.id.vp);
		// There are three banner pages. Dot 0 starts with the dian image, and once the pager has
		// moved to page 1 on its own, dot 0 shows dian2 and dot 1 shows dian.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(R.drawable.dian, resId(list.findViewById(R.id.v_dot0)));
		waitFor(() -> banner.getCurrentItem() == 1);
		assertEquals(R.drawable.dian2, resId(list.findViewById(R.id.v_dot0)));
		assertEquals(R.drawable.dian, resId(list.findViewById(R.id.v_dot1)));

		// Header views are left out of the count, leaving only the eight scene rows.
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("开会", SceneRingListTest.item(list, 0, "ItemTitle"));
		for (int i = 0; i < 8; i++) {
			View row = row(list, i);
			assertEquals(SCENES[i], ((TextView) row.findViewById(R.id.ItemTitle)).getText());
			assertNotNull(((android.widget.ImageView) row.findViewById(R.id.logo)).getDrawable());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.doing).getVisibility());
		}
		// The second row opens the scene list with qjcltype 7, which is not its ROW_TYPES value of
		// 8.
		row(list, 1).performClick();
		Intent intent = nextIntent();
		assertEquals(QJRingListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("qjcltype", -1));
	}

	@Test
	public void theDoingMarkerFollowsTheActiveScenesType() {
		MainActivity main = start(MainActivity.class);
		ListView list = main.findViewById(R.id.MyListView);
		for (int active = 0; active < 8; active++) {
			// qjinfo holds the ring code, the remaining time and the type. For example, when
			// active is 2 the type is 6, and only the third row shows the doing marker.
			ImusicApplication.qjinfo = new String[] { "600001", "01:00:00", ROW_TYPES[active] };
			for (int i = 0; i < 8; i++) {
				assertEquals(SCENES[i] + " with type " + ROW_TYPES[active] + " active",
						i == active ? View.VISIBLE : View.GONE,
						row(list, i).findViewById(R.id.doing).getVisibility());
			}
		}
		// With a ring code of 0 and a null type, the first row is not marked.
		ImusicApplication.qjinfo = new String[] { "0", null, null };
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.doing).getVisibility());
	}

	@Test
	public void offlineTheMainScreenOffersTheNetworkSettings() {
		// A null active network stands for being offline. The dialog that results offers the
		// wireless settings, which its positive button opens.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(MainActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextIntent().getAction());
	}

	/**
	 * Each tab click is expected to finish the current screen and ask for the expected screen
	 * class.
	 */
	private void tab(Activity screen, int tab, Class<?> expected) throws Exception {
		screen.findViewById(tab).performClick();
		waitFor(screen::isFinishing);
		assertEquals(expected, nextScreen());
	}

	@Test
	public void eachTabOpensItsScreenAndFinishesTheCurrentOne() throws Exception {
		// While logged out, the second tab leads to login from every screen; after login() the
		// same tab leads to ring management.
		tab(start(MainActivity.class), R.id.radio_button1, UserLoginActivity.class);
		tab(start(MainActivity.class), R.id.radio_button2, TJRingListActivity.class);
		tab(start(MainActivity.class), R.id.radio_button3, MoreActivity.class);
		tab(start(MoreActivity.class), R.id.radio_button0, MainActivity.class);
		tab(start(MoreActivity.class), R.id.radio_button1, UserLoginActivity.class);
		tab(start(TJRingListActivity.class), R.id.radio_button1, UserLoginActivity.class);
		tab(start(TJRingListActivity.class), R.id.radio_button3, MoreActivity.class);
		login();
		tab(start(MainActivity.class), R.id.radio_button1, RingListActivity.class);
		tab(start(MoreActivity.class), R.id.radio_button2, TJRingListActivity.class);
		tab(start(TJRingListActivity.class), R.id.radio_button0, MainActivity.class);
		tab(start(TJRingListActivity.class), R.id.radio_button1, RingListActivity.class);
		tab(start(RingListActivity.class), R.id.radio_button0, MainActivity.class);
		tab(start(RingListActivity.class), R.id.radio_button2, TJRingListActivity.class);
		tab(start(RingListActivity.class), R.id.radio_button3, MoreActivity.class);
	}

	@Test
	public void backTwiceOnTheMainScreenFinishesEveryScreen() {
		// More is started before main, so the second check shows that exiting finishes the other
		// open screens too, not only main.
		MoreActivity more = start(MoreActivity.class);
		MainActivity main = start(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back press only shows the secondok toast and finishes nothing.
		main.dispatchKeyEvent(back);
		assertEquals(app.getString(R.string.secondok), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing() && !more.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing() && more.isFinishing());
	}
}
