package com.zenvidor.qjcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidor.qjcl.api.ImusicGetApiImpl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ringserver.RingServer;

/**
 * Starts the app as a launcher would, in Robolectric (the host), against the ring server
 * stand-in, follows the screens it opens (guide, splash, main) and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		RingServer server = new RingServer(0);
		// Set before the first activity is built, so every request goes to this server.
		ImusicGetApiImpl.CLIENT_URL = server.url("ringACT");
		ImusicGetApiImpl.SEND_SMS = server.url("sendMsg");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity guide = build(launcher);
		System.out.println("== " + guide.getClass().getSimpleName() + ": 4 help pages, entry button on the last");
		guide.findViewById(R.id.entry).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		Activity splash = build(next);
		System.out.println("== " + splash.getClass().getSimpleName());
		// Runs the splash's delay; StartTest sees the main screen only after 400 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The splash tries the saved login on a worker thread, then opens the main screen.
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			// The login runs in real time on its own thread; idling then delivers what it posted
			// to the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity main = build(next);
		System.out.println("== " + main.getClass().getSimpleName());
		ListView list = main.findViewById(R.id.MyListView);
		// Starts after the header rows, which the adapter counts once headers are added.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.ItemTitle)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.ItemText)).getText());
		}
		server.stop();
	}

	/** Creates, starts and resumes the activity an intent names, as the system would. */
	private static Activity build(Intent intent) throws Exception {
		// Needs an explicit component; an implicit intent has none and fails here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
