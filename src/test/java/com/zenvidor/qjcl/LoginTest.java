/*
 * Exercises the login screen that More's account row opens. It covers a correct password, each
 * kind of rejected input, a password sent by SMS, returning to the screen that asked for login,
 * and the two ways back. Each test fills the phone and password fields through submit and clicks
 * the login button. It then waits for the screen to finish or for a toast, because the answer
 * arrives only after the main looper has been run while the request completes.
 */
package com.zenvidor.qjcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.qjcl.activity.MainActivity;
import com.zenvidor.qjcl.activity.MoreActivity;
import com.zenvidor.qjcl.activity.QJRingListActivity;
import com.zenvidor.qjcl.activity.RingListActivity;
import com.zenvidor.qjcl.api.entity.User;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Job 10: the login screen. */
public class LoginTest extends AppHarness {

	/**
	 * While logged out, the account row asks for the login screen, and follow builds that screen
	 * from the very intent the app sent, so any extras on it reach the login screen.
	 */
	private Activity loginFromMore() throws Exception {
		start(MoreActivity.class).findViewById(R.id.more_account).performClick();
		return follow();
	}

	/**
	 * Both fields are overwritten before every click, so one login screen can take several
	 * attempts in a row, as the refusal test does.
	 */
	private void submit(Activity login, String phone, String password) {
		((TextView) login.findViewById(R.id.login_user_phone)).setText(phone);
		((TextView) login.findViewById(R.id.login_user_passwd)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	@Test
	public void rightPasswordLogsInSavesTheUserLoadsHisStateAndGoesToRingManagement() throws Exception {
		Activity login = loginFromMore();
		submit(login, PHONE, PASSWORD);
		waitFor(login::isFinishing);
		assertEquals(app.getString(R.string.loginSuccess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(RingListActivity.class, nextScreen());
		assertTrue(ImusicApplication.islogin && app.getUserCache().isIslogin());
		assertEquals(PHONE, app.getUserCache().getTelphone());
		// After login the user's two owned rings are loaded into mylist, and two pushes are
		// counted as unread.
		assertEquals(2, ImusicApplication.mylist.size());
		assertEquals(2, app.getListPushLength());
		// The user row with id 1 holds the saved phone and password.
		User saved = app.getUserFromDb(app, 1);
		assertEquals(PHONE, saved.getUsername());
		assertEquals(PASSWORD, saved.getPassword());
	}

	@Test
	public void refusesABadPhoneAShortPasswordAWrongPasswordAndAnUnreachableServer() throws Exception {
		Activity login = loginFromMore();
		// The checks run in order on one screen. A leading 2 and a ten-digit number both give the
		// phone error. A five-character password and a seven-character one give two different
		// password messages.
		submit(login, "23800138000", PASSWORD);
		waitForToast(app.getString(R.string.loginErrorPhone));
		submit(login, "1380013800", PASSWORD);
		waitForToast(app.getString(R.string.loginErrorPhone));
		submit(login, PHONE, "12345");
		waitForToast(app.getString(R.string.loginErrorPwd));
		submit(login, PHONE, "1234567");
		waitForToast(app.getString(R.string.loginErrorPwd3));
		// Stopping the server makes the next request fail to connect, so the screen must stay open
		// and islogin must stay false.
		server.stop();
		submit(login, PHONE, PASSWORD);
		waitForToast(app.getString(R.string.netNotWork));
		assertFalse(login.isFinishing());
		assertFalse(ImusicApplication.islogin);
	}

	@Test
	public void theServicePasswordComesBySmsAndTheButtonCountsDown() throws Exception {
		Activity login = loginFromMore();
		((TextView) login.findViewById(R.id.login_user_phone)).setText("13700137000");
		Button sms = login.findViewById(R.id.login_get_smspwd);
		sms.performClick();
		// The button is disabled at the click itself, before the main looper has run anything.
		assertFalse(sms.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		// A single idle may or may not have run the first countdown tick, so both 20 and 19
		// seconds are accepted.
		assertTrue(sms.getText().toString().matches("剩余：(20|19)秒"));
		waitFor(() -> server.lastSms() != null);
		// The six-digit code is taken from the SMS text that the server received, and it becomes
		// the password below.
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms());
		assertTrue(m.find());
		// Moving the looper clock 21 seconds passes the 20-second count, which re-enables the
		// button and restores its label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(sms.isEnabled());
		assertEquals("获取服务密码", sms.getText().toString());
		submit(login, "13700137000", m.group());
		waitFor(login::isFinishing);
		assertTrue(ImusicApplication.islogin);
	}

	@Test
	public void afterLoginTheSceneListThatAskedOpensAgain() throws Exception {
		Intent intent = new Intent(app, QJRingListActivity.class).putExtra("qjcltype", 1);
		ImusicApplication.QJCLTYPE = 1;
		Activity scenes = start(QJRingListActivity.class, intent);
		// The scene list loads in the background, so quick set is clicked only once the list has
		// an adapter; while logged out, that click asks for login.
		waitFor(() -> ((android.widget.ListView) scenes.findViewById(R.id.MyListView)).getAdapter() != null);
		scenes.findViewById(R.id.radio_button0).performClick();
		Activity login = follow();
		submit(login, PHONE, PASSWORD);
		waitFor(login::isFinishing);
		// Once login finishes, the last screen the app asked for is the scene list again, with the
		// same qjcltype extra of 1.
		Intent back = nextIntent();
		assertEquals(QJRingListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("qjcltype", -1));
	}

	@Test
	public void backReturnsToTheScreenThatAskedAndTheBackKeyToMain() throws Exception {
		Activity login = loginFromMore();
		// The title bar's back button leads to More, the screen that asked, while the hardware
		// Back key leads to the main screen.
		login.findViewById(R.id.btn_back).performClick();
		assertEquals(MoreActivity.class, nextScreen());
		assertTrue(login.isFinishing());
		login = loginFromMore();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class, nextScreen());
	}
}
