/*
 * Builds the launcher activity, and optionally the station screen tapped from it, under native
 * graphics. It then lays the window out at 480×800, prints the visible view tree and draws it to a
 * PNG. For a screen, open() first binds service instances into the shadow application so the
 * screen's bindService calls reach them. It then drains started-service intents: IntentServices
 * run to completion, AudioService intents go to the bound player, and intents for any other
 * service are dropped.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import station.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the launcher does it: resolves MAIN/LAUNCHER from the manifest, starts that
 * activity, prints its view tree and writes target/launch/screen.png. Run with
 * mvn -q test -Dtest=StartApp (plain mvn test leaves it out); with -Dopen=Radio40971 (a class of
 * the home screen's entries) it then taps that entry, with the station stand-in and the services
 * running, and shows the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		// The first activity that answers MAIN/LAUNCHER is used; a manifest with none makes get(0)
		// throw.
		String name = ctx.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		launch.setClassName(ctx, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), launch).setup().visible().get();
		// The sleep gives background threads time to finish; idling then runs whatever they posted
		// to the main thread.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + name);
		String open = System.getProperty("open");
		if (open != null) {
			activity = open(activity, open);
		}
		View root = activity.getWindow().getDecorView();
		// Exact specs give the tree a fixed 480×800 size; otherwise the drawing below could come
		// out empty.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/launch/screen.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// For PNG the quality value is ignored, since the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/** Taps the home screen's entry for the class, and runs what the screen asks of the services as the system would. */
	@SuppressWarnings("unchecked")
	private static Activity open(Activity home, String className) throws Exception {
		StationServer.start();
		Application app = RuntimeEnvironment.getApplication();
		AudioService player = Robolectric.buildService(AudioService.class).create().get();
		// Any bindService to AudioService now receives the binder of this one player instance,
		// which open() also uses for onStartCommand.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), player.onBind(new Intent(AudioService.ACTION_START)));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// The cache service is bound only for an intent with this action and component.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		// The row is the class's position in activity_000_classes, which gives the home list its
		// order.
		int row = Arrays.asList(home.getResources().getStringArray(R.array.activity_000_classes)).indexOf(className);
		((ListActivity) home).getListView().performItemClick(null, row, row);
		Intent start = shadowOf(home).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(start.getComponent().getClassName()), start).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling after each intent lets the screen react and possibly start more services; the
		// loop stops once none are queued.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(target)) {
				Robolectric.buildIntentService((Class<IntentService>) target, intent).create().handleIntent();
			} else if (target == AudioService.class) {
				player.onStartCommand(intent, 0, 1);
			}
		}
		System.out.println("Opened " + start.getComponent().getClassName());
		return screen;
	}

	private static void print(View view, String indent) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceName throws Resources.NotFoundException for an id not found in the
				// resources; the raw number is printed instead.
				line.append(" id=").append(view.getResources().getResourceName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" id=").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
