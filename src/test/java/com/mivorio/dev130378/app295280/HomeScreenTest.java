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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/** J0: the home screen lists its entries with labels and icons; a tap starts the entry's screen. */
	@Test
	public void listsEntriesWithIconsAndOpensTheTappedOne() throws Exception {
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().visible().get();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = home.getListView();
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
			String name = home.getPackageName() + "." + classes[i];
			if (inBuild(name)) {
				assertEquals(name, started.getComponent().getClassName());
			} else {
				assertNull(started);
			}
		}
	}

	private static boolean inBuild(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
