/*
 * Checks the home screen list against its label and class resource arrays. It waits for row 0's
 * icon, lays the list out so rows exist, then taps each row and checks which activity class was
 * started.
 */
package com.mivorio.dev130378.app295280;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/** J0: the home screen lists its entries with labels and icons; a tap starts the entry's screen. */
	@Test
	public void listsEntriesWithIconsAndOpensTheTappedOne() throws Exception {
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().visible().get();
		ListView list = home.getListView();
		// Polls at most 100 times, 50 ms apart (about 5 s), for row 0's drawable; idling the main
		// looper runs whatever work was posted to deliver it.
		for (int i = 0; i < 100 && !((Activity000.IconAdapter) list.getAdapter()).hasDrawable(0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Without a layout pass the ListView has no child rows, and getChildAt returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		String[] labels = home.getResources().getStringArray(R.array.activity_000_labels);
		assertEquals(labels.length, list.getAdapter().getCount());
		android.view.View row = list.getChildAt(0);
		assertEquals(labels[0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(android.R.id.icon)).getDrawable());

		String[] classes = home.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			Intent started = shadowOf(home).getNextStartedActivity();
			// Entries in activity_000_classes are class names relative to the app package, so the
			// package name plus a dot is prefixed.
			assertEquals(home.getPackageName() + "." + classes[i], started.getComponent().getClassName());
		}
	}
}
