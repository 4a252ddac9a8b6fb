/*
 * Tests the recommended rings screen: its rows, pull-to-refresh, the cover cache and sharing, and
 * ordering with its login step. It reuses SceneRingListTest's static helpers to find rows once
 * they are laid out, read adapter values, click, accept dialogs and drag the list. Ordering sends
 * a logged-out user to login first, then orders after a confirmation and adds the ring to the
 * rings shown in ring management.
 */
package com.zenvidor.qjcl;

import static com.zenvidor.qjcl.SceneRingListTest.click;
import static com.zenvidor.qjcl.SceneRingListTest.headHeight;
import static com.zenvidor.qjcl.SceneRingListTest.item;
import static com.zenvidor.qjcl.SceneRingListTest.pull;
import static com.zenvidor.qjcl.SceneRingListTest.row;
import static com.zenvidor.qjcl.SceneRingListTest.rows;
import static com.zenvidor.qjcl.SceneRingListTest.label;
import static com.zenvidor.qjcl.SceneRingListTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenvidor.qjcl.activity.TJRingListActivity;
import com.zenvidor.qjcl.activity.UserLoginActivity;

import org.junit.Test;

/** Job 12: the recommended rings. */
public class RecommendedTest extends AppHarness {

	@Test
	public void listsTheRecommendedRingsRefreshesAndShares() throws Exception {
		ListView list = rows(this, start(TJRingListActivity.class));
		// There are three recommended rings. A long title is cut to a fixed length ending in an
		// ellipsis, and tjlist caches the same three rings.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("春天里的第一声问候与...", label(row(list, 0), R.id.ItemTitle));
		assertEquals("2元/首", label(row(list, 0), R.id.ItemText2));
		assertEquals(3, ImusicApplication.tjlist.size());
		assertEquals("700001", item(list, 0, "ringcode"));
		// A pull of four header heights is long enough to refresh, while one height is not, as
		// SceneRingListTest checks.
		pull(list, headHeight(list) * 4);
		waitForToast(app.getString(R.string.refresh));

		String cover = server.baseUrl() + "/img/700001.png";
		// Sharing is tried only once the cover of ring 700001 is in the file cache, and the share
		// intent then carries a stream extra.
		waitFor(() -> app.getFileFromSDCard(cover) != null);
		click(row(list, 0), R.id.ring_fenxiang);
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent whose text holds the ring's code as ringCode=700001.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ringCode=700001"));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		row(list, 0).performClick();
		// A new screen shows the row's panel closed, whatever state the previous screen left it
		// in.
		assertEquals(View.GONE, row(rows(this, start(TJRingListActivity.class)), 0).findViewById(R.id.operate_layout).getVisibility());
	}

	@Test
	public void afterAFailedLoadAPullShowsTheList() throws Exception {
		// The first load fails, and a 2000-pixel pull loads the list; the count of 4 minus the
		// single header gives the three rings.
		Activity screen = startWithServiceDown(TJRingListActivity.class);
		pull(screen.findViewById(R.id.MyListView), 2000);
		waitForToast(app.getString(R.string.refresh));
		assertEquals(3, rows(this, screen).getAdapter().getCount() - 1);
	}

	@Test
	public void orderingAsksForLoginThenOrdersAndAddsToTheDefaultRings() throws Exception {
		ListView list = rows(this, start(TJRingListActivity.class));
		click(row(list, 0), R.id.ring_buy);
		assertEquals(UserLoginActivity.class, nextScreen());

		login();
		// Clearing tjlist makes the new screen fetch again as the logged-in user, so row 1,
		// already owned, shows 已订购 and the dg mark.
		ImusicApplication.tjlist = null;
		list = rows(this, start(TJRingListActivity.class));
		assertEquals("已订购", label(row(list, 1), R.id.ring_buy));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.dg).getVisibility());
		assertEquals("订购", label(row(list, 0), R.id.ring_buy));
		click(row(list, 0), R.id.ring_buy);
		// After the confirmation the server stores 700001 with the value 1, the flag that ring
		// management treats as a default ring.
		yes();
		waitForToast(app.getString(R.string.downringSuc));
		assertEquals("1", server.owned(PHONE).get("700001"));
		// The lambda below needs an effectively final reference, and list is reassigned earlier in
		// the method.
		ListView shown = list;
		waitFor(() -> "已订购".equals(label(row(shown, 0), R.id.ring_buy)));
		// Ordering a ring already owned only shows OrderedInfo and sends no new order.
		click(row(list, 0), R.id.ring_buy);
		waitForToast(app.getString(R.string.OrderedInfo));

		((Activity) list.getContext()).findViewById(R.id.radio_button1).performClick();
		// The ring management tab then lists three owned rings, with the new one last.
		ListView owned = rows(this, follow());
		assertEquals(3, owned.getAdapter().getCount() - owned.getHeaderViewsCount());
		assertEquals("春天里的第一声问候与...", label(row(owned, 2), R.id.ItemTitle));
	}
}
