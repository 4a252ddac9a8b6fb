/*
 * Covers the More screen and the screens its rows open: messages, settings with the cover cache
 * and the Wi-Fi-only switch, feedback, and about. The opens helper clicks a row and checks only
 * which screen was asked for, so the same More screen stays usable for the next row. The backs
 * helper checks both exits that each sub-screen offers. Being logged in changes the account row
 * text, the unread badge and the icon of the More tab, and logging out keeps the phone for the
 * next login.
 */
package com.zenvidor.qjcl;

import static com.zenvidor.qjcl.SceneRingListTest.dialog;
import static com.zenvidor.qjcl.SceneRingListTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.qjcl.activity.AboutUsActivity;
import com.zenvidor.qjcl.activity.FeedBackActivity;
import com.zenvidor.qjcl.activity.HelperActivity;
import com.zenvidor.qjcl.activity.MainActivity;
import com.zenvidor.qjcl.activity.MoreActivity;
import com.zenvidor.qjcl.activity.PushInfoActivity;
import com.zenvidor.qjcl.activity.SetActivity;
import com.zenvidor.qjcl.activity.TJRingListActivity;
import com.zenvidor.qjcl.activity.UserLoginActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 13 to 15, 17 and 18: More and the screens it opens. */
public class MoreTest extends AppHarness {

	/**
	 * The requested screen is not built, so the next row can be clicked on the same More screen.
	 */
	private void opens(Activity more, int row, Class<?> screen) throws Exception {
		more.findViewById(row).performClick();
		assertEquals(screen, nextScreen());
	}

	/** The title bar's back button returns to More, the Back key to the main screen. */
	private void backs(Activity screen) throws Exception {
		// Both exits are tried on the same screen object, first the title bar's back button and
		// then the Back key.
		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(MoreActivity.class, nextScreen());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class, nextScreen());
	}

	/**
	 * Index 1 of the compound drawables is the top image. Its resource id tells btn_4_select_02,
	 * shown while there are unread pushes, from btn_4_select, shown once they are read.
	 */
	private int tabIcon(Activity screen) {
		return shadowOf(((RadioButton) screen.findViewById(R.id.radio_button3)).getCompoundDrawables()[1])
				.getCreatedFromResId();
	}

	@Test
	public void rowsOpenTheirScreensAndBackGoesToMain() throws Exception {
		MoreActivity more = start(MoreActivity.class);
		// While logged out, the account row shows the More_account_done text and the unread badge
		// is hidden.
		assertEquals(app.getString(R.string.More_account_done), text(more, R.id.more_account_text));
		assertEquals(View.GONE, more.findViewById(R.id.msg_tx_layout).getVisibility());
		opens(more, R.id.more_account, UserLoginActivity.class);
		opens(more, R.id.more_msg, PushInfoActivity.class);
		opens(more, R.id.more_set, SetActivity.class);
		opens(more, R.id.more_help, HelperActivity.class);
		opens(more, R.id.feedBack, FeedBackActivity.class);
		opens(more, R.id.more_about, AboutUsActivity.class);
		// The weixin row opens a VIEW intent with an http or https link instead of one of the
		// app's screens.
		more.findViewById(R.id.weixin).performClick();
		Intent web = nextIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getData().getScheme().startsWith("http"));
		// Back from More leads to the main screen, not to a screen that was opened earlier.
		more.onBackPressed();
		assertEquals(MainActivity.class, nextScreen());
	}

	@Test
	public void loggedInItShowsThePhoneAndTheUnreadCountAndLogoutKeepsThePhone() throws Exception {
		login();
		MoreActivity more = start(MoreActivity.class);
		assertEquals(PHONE, text(more, R.id.more_account_text));
		assertEquals(View.VISIBLE, more.findViewById(R.id.msg_tx_layout).getVisibility());
		// The badge shows the two unread pushes that login loaded.
		assertEquals("2", text(more, R.id.msg_tx));
		assertEquals(R.drawable.btn_4_select_02, tabIcon(more));
		// While logged in, the account row first asks for confirmation. Accepting logs out and
		// leads to main, and it clears the saved password but keeps the phone, which then fills
		// the login screen.
		more.findViewById(R.id.more_account).performClick();
		yes();
		assertEquals(MainActivity.class, nextScreen());
		assertFalse(ImusicApplication.islogin || app.getUserCache().isIslogin());
		assertEquals(PHONE, app.getUserFromDb(app, 1).getUsername());
		assertEquals("", app.getUserFromDb(app, 1).getPassword());
		more = start(MoreActivity.class);
		more.findViewById(R.id.more_account).performClick();
		assertEquals(PHONE, text(follow(), R.id.login_user_phone));
	}

	@Test
	public void messagesShowEachPushAndOpeningMarksThemReadAcrossARestart() throws Exception {
		// With no pushes, the content holds one child that has no info_title, a placeholder rather
		// than a message.
		PushInfoActivity empty = start(PushInfoActivity.class);
		LinearLayout content = empty.findViewById(R.id.message_content_id);
		assertEquals(1, content.getChildCount());
		assertNull(content.findViewById(R.id.info_title));

		login();
		assertEquals(2, app.getListPushLength());
		PushInfoActivity messages = start(PushInfoActivity.class);
		content = messages.findViewById(R.id.message_content_id);
		assertEquals(2, content.getChildCount());
		View first = content.getChildAt(0);
		assertEquals("新情景上线", ((TextView) first.findViewById(R.id.info_title)).getText().toString());
		assertEquals("2026-12-01", ((TextView) first.findViewById(R.id.info_inputtime)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.info_text)).getText().toString().startsWith("漫游情景彩铃"));
		assertNotNull(((ImageView) first.findViewById(R.id.info_image)).getDrawable());
		// Showing the messages marks them read, which drops the count to 0 and switches the More
		// tab back to btn_4_select.
		assertEquals(0, app.getListPushLength());
		assertEquals(R.drawable.btn_4_select, tabIcon(start(MainActivity.class)));

		// Clearing listPush and running onCreate again acts as a restart: the two pushes load
		// again but stay read, so the read state is stored and not only held in memory.
		ImusicApplication.listPush = null;
		app.onCreate();
		assertEquals(2, ImusicApplication.listPush.size());
		assertEquals(0, app.getListPushLength());
		backs(messages);
	}

	@Test
	public void settingsShowAndClearTheCoverCache() throws Exception {
		SetActivity empty = start(SetActivity.class);
		// The size is shown in megabytes with two decimals, and the clear button is disabled when
		// the cache is empty.
		assertEquals("0.00M", text(empty, R.id.cache_file_tx));
		assertFalse(empty.findViewById(R.id.settingClearCache).isEnabled());

		// 30 KiB is 30720 bytes, about 0.029 MiB, which is shown rounded as 0.03M.
		app.saveFileToSDCard("http://covers/1.png", new byte[30 * 1024]);
		SetActivity settings = start(SetActivity.class);
		assertEquals("0.03M", text(settings, R.id.cache_file_tx));
		settings.findViewById(R.id.settingClearCache).performClick();
		// The size reads 0.00M right after the click, while the toast may come later and is waited
		// for.
		assertEquals("0.00M", text(settings, R.id.cache_file_tx));
		assertNull(app.getFileFromSDCard("http://covers/1.png"));
		waitForToast("缓存文件清理成功！");
		backs(settings);
	}

	@Test
	public void theWifiOnlySwitchIsKeptAndStopsCoverDownloadsWithoutWifi() throws Exception {
		SetActivity settings = start(SetActivity.class);
		CheckBox wifi = settings.findViewById(R.id.wifiBtn);
		assertFalse(wifi.isChecked());
		// The click stores the switch. Resetting isWifi and running onCreate again shows that it
		// is read back as true.
		wifi.performClick();
		ImusicApplication.isWifi = false;
		app.onCreate();
		assertTrue(ImusicApplication.isWifi);
		assertTrue(((CheckBox) start(SetActivity.class).findViewById(R.id.wifiBtn)).isChecked());

		// A connected mobile network with the switch on makes the recommended list show the
		// no-Wi-Fi toast instead of loading covers.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						0, true, NetworkInfo.State.CONNECTED));
		SceneRingListTest.rows(this, start(TJRingListActivity.class));
		waitForToast("当前不是Wi-Fi网络，不加载图片");
		// The pause gives any background download time to run, so the null check means no cover
		// file was written.
		Thread.sleep(500);
		assertNull(app.getFileFromSDCard(server.baseUrl() + "/img/700001.png"));
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		login();
		FeedBackActivity feedback = start(FeedBackActivity.class);
		((TextView) feedback.findViewById(R.id.feedback_et)).setText("希望增加更多情景");
		feedback.findViewById(R.id.feedback_button).performClick();
		assertEquals(app.getString(R.string.feedbackSucc), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(MoreActivity.class, nextScreen());
		// The server records feedback as the phone, a colon, then the text.
		assertEquals(PHONE + ":希望增加更多情景", server.feedback().get(0));

		feedback = start(FeedBackActivity.class);
		// Sending with an empty text field gives feedbackFail, and the same screen then still
		// offers both ways back.
		feedback.findViewById(R.id.feedback_button).performClick();
		assertEquals(app.getString(R.string.feedbackFail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		backs(feedback);
	}

	@Test
	public void aboutShowsNameVersionCopyrightAndDescription() throws Exception {
		AboutUsActivity about = start(AboutUsActivity.class);
		// The first line of the about screen carries the app name with the version.
		assertEquals("情景彩铃（版本：V1.1.0）", text(about, R.id.about_text1));
		assertTrue(text(about, R.id.about_text2).startsWith("版权所有"));
		assertTrue(text(about, R.id.about_text3).contains("开会、开车、休息"));
		backs(about);
	}
}
