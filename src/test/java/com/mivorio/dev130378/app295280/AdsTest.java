package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * J12: a station screen asks for the interstitial as it is created; with no ad the screen starts at once,
	 * the failed load is tried again a minute later, and a second screen leaves that one retry waiting.
	 */
	@Test
	public void screenStartWithNoAdGoesOnAndRetriesOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(new Intent(AudioService.ACTION_START)));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		open(home, "Radio40971");
		assertEquals(1, retriesWaiting());
		open(home, "Radio52827");
		assertEquals(1, retriesWaiting());
	}

	/** Taps the home screen's row of the screen: its start is asked for at once, and the screen is created. */
	private static void open(Activity000 home, String name) throws Exception {
		int row = Arrays.asList(home.getResources().getStringArray(R.array.activity_000_classes)).indexOf(name);
		home.getListView().performItemClick(null, row, row);
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(AdsTest.class.getPackage().getName() + "." + name, start.getComponent().getClassName());
		Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup();
	}

	/** The interstitial's load retries waiting in the main thread's queue. */
	private static int retriesWaiting() throws Exception {
		Field messages = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		messages.setAccessible(true);
		next.setAccessible(true);
		int retries = 0;
		for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			if (m.getCallback() == AdHelper.interstitial) {
				retries++;
			}
		}
		return retries;
	}
}
