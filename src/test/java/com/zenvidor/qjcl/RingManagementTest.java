/*
 * Tests the ring management screen for the rings a logged-in user owns. It lists them with the
 * default marker mr, refreshes on a pull, and sets a ring as the only default, appends one as
 * another default, or deletes one after asking. The server keeps each owned ring code mapped to 1
 * for a default or 0 otherwise, and the tests check both that map and the rows, which update
 * later. Setting a default while a scene ring is active first offers to cancel that scene.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zenvidor.qjcl.activity.RingListActivity;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;

import org.junit.Test;

/** Job 11: managing the rings the user owns. */
public class RingManagementTest extends AppHarness {

	/**
	 * open logs in, which loads the owned rings, then waits for rows to be laid out.
	 */
	private ListView open() throws Exception {
		login();
		return rows(this, start(RingListActivity.class));
	}

	@Test
	public void listsTheUsersRingsWithTheDefaultMarkerAndRefreshes() throws Exception {
		ListView list = open();
		assertEquals("彩铃管理", label(list.getRootView(), R.id.title));
		// After login the user owns two rings, and only the first is the default.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("会议中请稍后来电", label(row(list, 0), R.id.ItemTitle));
		assertEquals("有效期:2027-12-31", label(row(list, 0), R.id.ItemText3));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mr).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.mr).getVisibility());
		assertEquals("600001", item(list, 0, "ringcode"));
		pull(list, headHeight(list) * 4);
		waitForToast(app.getString(R.string.refresh));
		row(list, 0).performClick();
		// A new screen shows the row's panel closed after the row was opened on this one.
		assertEquals(View.GONE, row(rows(this, start(RingListActivity.class)), 0).findViewById(R.id.operate_layout).getVisibility());
	}

	@Test
	public void withNothingCachedAndTheServiceDownItSaysSoThenAPullLoadsTheList() throws Exception {
		login();
		// Deleting both owned rings and fetching the library again leaves no owned rings loaded,
		// so the screen has nothing to show when the service is down.
		assertTrue(ImusicGetApiImpl.delRing(PHONE, "600001") && ImusicGetApiImpl.delRing(PHONE, "700002"));
		ImusicGetApiImpl.getUserLibrary(PHONE);
		RingListActivity screen = startWithServiceDown(RingListActivity.class);
		// This ring is added on the server while the screen shows the error, so the pull that
		// follows loads exactly one row.
		assertTrue(ImusicGetApiImpl.downRing(PHONE, "600001", 1));
		pull(screen.findViewById(R.id.MyListView), 2000);
		waitForToast(app.getString(R.string.refresh));
		assertEquals(1, rows(this, screen).getAdapter().getCount() - 1);
	}

	@Test
	public void setMakesTheOnlyDefaultAppendAddsOneAndDeleteRemovesAfterAsking() throws Exception {
		ListView list = open();
		// Set makes 700002 the only default, so 600001 flips to 0 on the server and loses its
		// marker once the row updates.
		click(row(list, 1), R.id.ring_set);
		waitForToast("设置默认铃音成功！");
		assertEquals("1", server.owned(PHONE).get("700002"));
		assertEquals("0", server.owned(PHONE).get("600001"));
		waitFor(() -> row(list, 0).findViewById(R.id.mr).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.mr).getVisibility());

		// Append adds 600001 as a further default and leaves 700002 flagged 1.
		click(row(list, 0), R.id.ring_get);
		waitForToast("追加默认铃音成功！");
		assertEquals("1", server.owned(PHONE).get("600001"));
		assertEquals("1", server.owned(PHONE).get("700002"));
		waitFor(() -> row(list, 0).findViewById(R.id.mr).getVisibility() == View.VISIBLE);

		// Delete asks first; after yes the ring leaves the server map and the list drops to one
		// row.
		click(row(list, 0), R.id.ring_del);
		yes();
		waitForToast(app.getString(R.string.deleteringSuc));
		assertFalse(server.owned(PHONE).containsKey("600001"));
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
	}

	@Test
	public void settingADefaultRingFirstOffersToCancelTheActiveScene() throws Exception {
		ListView list = open();
		// While a scene ring is active, set first shows a dialog; accepting it cancels the scene
		// on the server and clears qjinfo.
		assertTrue(ImusicGetApiImpl.setRingTime(PHONE, "600001", 2));
		ImusicApplication.qjinfo = ImusicGetApiImpl.queryUserRingSet(PHONE);
		click(row(list, 1), R.id.ring_set);
		yes();
		waitForToast("取消情景彩铃成功！");
		assertNull(server.scene(PHONE));
		assertNull(ImusicApplication.qjinfo);
	}
}
