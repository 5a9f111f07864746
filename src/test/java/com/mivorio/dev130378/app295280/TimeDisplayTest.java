package com.mivorio.dev130378.app295280;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeDisplayTest {
	/** J3: while paused the time view blinks every half second; a second start keeps the pace; stop ends it. */
	@Test
	public void blinksWhileStartedAndStopsOnStop() {
		final View timeView = new View(RuntimeEnvironment.getApplication());
		ProgressHelper blinker = new ProgressHelper(new Runnable() {
			@Override
			public void run() {
				timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		});
		blinker.start();
		blinker.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, timeView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, timeView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, timeView.getVisibility());

		blinker.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, timeView.getVisibility());
	}

	/** The elapsed time reads m:ss, whole seconds, minutes past an hour. */
	@Test
	public void formatsMinutesAndSeconds() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:09", TimeFormatter.format(9999));
		assertEquals("1:05", TimeFormatter.format(65000));
		assertEquals("61:00", TimeFormatter.format(3660000));
	}
}
