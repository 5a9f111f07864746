/*
 * Tests three background loaders by running each AsyncTask to completion and collecting every
 * listener callback argument into one shared results list, in call order. The first test reads a
 * live stream's status page from the local station server, the second checks asset and URL tag
 * reading against Robolectric's metadata retriever shadow, and the third checks the error path
 * against a throwaway HTTP server. Each test reads results by index, so its assertions depend on
 * the exact order of callbacks.
 */
package com.mivorio.dev130378.app295280;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {
	/**
	 * Holds callback arguments in arrival order. An error adds two entries (the URL, then the
	 * boxed code), so indexes after an error shift by two.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private HttpServer server;

	private final TrackListener trackListener = new TrackListener() {
		@Override
		public void onMetadata(StreamMetadata metadata) {
			results.add(metadata);
		}

		@Override
		public void onError(String url, int code) {
			results.add(url);
			results.add(code);
		}
	};

	private final TrackInfoListener trackInfoListener = new TrackInfoListener() {
		@Override
		public void onTrackInfo(TrackMetadata metadata) {
			results.add(metadata);
		}
	};

	/**
	 * Only stops the per-test HttpServer; the shared StationServer keeps running across tests.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** J7: the status page of a live stream on the stand-in is parsed into the values the dialog shows. */
	@Test
	public void liveStreamStatusIsParsed() throws Exception {
		StationServer.start();
		String stream = "http://127.0.0.1:" + StationServer.PORT + "/stream/radio40971";
		try (InputStream listening = new URL(stream).openStream()) {
			// Reading the 44-byte WAV header makes the server count this connection as a listener
			// before the status page is fetched. Keeping the stream open inside the try block
			// holds that count at one or more while the task runs.
			listening.read(new byte[44]);
			run(new MetadataTask(trackListener), stream);
		}
		assertEquals(1, results.size());
		StreamMetadata status = (StreamMetadata) results.get(0);
		assertTrue(status.getCurrentListeners() >= 1);
		assertEquals(1, status.getStatus());
		assertTrue(status.getPeakListeners() >= status.getCurrentListeners());
		assertEquals(32, status.getMaxListeners());
		assertEquals(1, status.getUniqueListeners());
		assertEquals(64, status.getBitrate());
		// The server reports the stream file's name as the song title.
		assertEquals("stream.wav", status.getSongTitle());
	}

	/** J7: the tags of a bundled asset reach the TrackInfoListener; an unreadable one gives null. */
	@Test
	public void assetTagsReachTheListener() throws Exception {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Radio40971/chime.wav");
		// The tags are registered under a data source built from the same descriptor, offset and
		// length as the asset, so a lookup with those values finds them.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Jingles");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2009");
		run(new AssetLoadTask(trackInfoListener), afd);
		TrackMetadata tags = (TrackMetadata) results.get(0);
		assertEquals("The Band", tags.getArtist());
		assertEquals("Jingles", tags.getAlbum());
		assertEquals("2009", tags.getYear());

		String url = "http://127.0.0.1:8741/files/broken.wav";
		// Registering an exception for this URL makes reading it fail inside the shadow, so no
		// server needs to listen on that port.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new java.util.HashMap<String, String>()),
				new IllegalArgumentException());
		run(new UrlLoadTask(trackInfoListener), url);
		assertNull(results.get(1));
	}

	/** A server that answers with an error or with a page that is no status page gives the error path. */
	@Test
	public void errorOrGarbageGivesTheErrorCodeThenEmpty() throws Exception {
		// Port 0 lets the system pick a free port, so this server cannot clash with the station
		// server on 8741.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = "<html><body>Welcome to the radio</body></html>".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream/radio40971";
		run(new MetadataTask(trackListener), stream);
		assertEquals(stream, results.get(0));
		assertEquals(-3, results.get(1));
		// The test expects the shared empty instance itself, delivered after the error, not an
		// equal copy.
		assertSame(StreamMetadata.empty(), results.get(2));

		results.clear();
		// With the context removed, the server answers the status path with an error instead of a
		// page, which the test expects to map to code -1.
		server.removeContext("/7.html");
		run(new MetadataTask(trackListener), stream);
		assertEquals(stream, results.get(0));
		assertEquals(-1, results.get(1));
		assertSame(StreamMetadata.empty(), results.get(2));
	}

	@SafeVarargs
	private static <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		// get() blocks until the background work is finished, but the result callback is posted to
		// the main looper. idle() runs that callback so the listener has fired before the
		// assertions.
		task.execute(params).get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
