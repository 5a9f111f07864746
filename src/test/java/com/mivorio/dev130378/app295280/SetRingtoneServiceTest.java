/*
 * Runs SetRingtoneService on one audio item and checks its broadcast, the system default ringtone
 * URI and what reached MediaStore. MediaProvider is registered under MediaStore.AUTHORITY before
 * each test, so the service's inserts and file writes land in it. There, row ids count up from 1
 * and each id maps to its own file in the cache directory. onHandleIntent is called directly, so
 * all the work is finished by the time the assertions run.
 */
package com.mivorio.dev130378.app295280;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private Context context;
	private MediaProvider media;

	@Before
	public void registerMediaStore() {
		context = RuntimeEnvironment.getApplication();
		// A new provider for each test, so row ids start again at 1.
		media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
	}

	/** J9: an asset track is copied into MediaStore as a ringtone and becomes the default ringtone. */
	@Test
	public void assetTrackBecomesTheDefaultRingtone() throws Exception {
		run(new AudioItem("chime.wav", "Chime", null, AudioType.ASSET, null, null, null), RingtoneManager.TYPE_RINGTONE);

		assertEquals("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET", lastBroadcast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		// The first insert receives id 1 because the provider returns the row count as the id.
		// Only the paths are compared.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1).getPath(), ringtone.getPath());
		ContentValues row = media.rows.get(0);
		assertEquals(Boolean.TRUE, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(Boolean.FALSE, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
		assertEquals("Ringtones", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// The service reads the asset from the AUDIO_FOLDER extra joined with the item's file
		// name.
		InputStream asset = context.getAssets().open("Radio40971/chime.wav");
		// The copy arrives through openFile, into media1 in the cache directory.
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(media.file(1).toPath()));
	}

	/** A live stream has no end to copy: ERROR, and the default alarm sound stays as it was. */
	@Test
	public void liveStreamReportsError() {
		run(new AudioItem("http://127.0.0.1:8741/stream/radio40971", "Live", null, AudioType.STREAM, null, null, null), RingtoneManager.TYPE_ALARM);

		assertEquals("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR", lastBroadcast());
		// No default alarm was set before, so null shows it was left untouched.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
		assertTrue(media.rows.isEmpty());
	}

	private void run(AudioItem item, int type) {
		Intent intent = new Intent(context, SetRingtoneService.class)
				.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", "Radio40971")
				.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
		// Calling onHandleIntent directly runs the service's work synchronously on the test
		// thread.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, so earlier ones do not affect the result.
		return sent.get(sent.size() - 1).getAction();
	}

	/** MediaStore for the test: keeps the inserted rows and each row's file. */
	public static final class MediaProvider extends ContentProvider {
		/**
		 * Inserted values in order; the row with id n sits at index n - 1.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		File file(long id) {
			return new File(getContext().getCacheDir(), "media" + id);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id equals the list size after the add: 1 for the first row, 2 for the second.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Answers with the MIME type stored when the row was inserted, found by converting the
			// id back to an index.
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The mode string is passed through, so a write mode lets the service create or fill
			// the row's file.
			return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// This provider answers no queries and changes nothing on update or delete.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
