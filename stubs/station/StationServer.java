package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio stations' server (no real one can be had here): serves the files under
 * stubs/station (remote files in files/, remote lists in lists/) and a live stream at /stream/NAME,
 * which plays files/stream.wav over and over in real time, and the SHOUTcast status page /7.html
 * of that stream, on 127.0.0.1:8741.
 */
public final class StationServer {
	public static final int PORT = 8741;
	private static final long BIND_TIMEOUT_MILLIS = 5 * 60 * 1000;
	private static final String STREAM_FILE = "files/stream.wav";
	private static final int MAX_LISTENERS = 32;
	private static StationServer running;

	private final HttpServer server;
	private final File folder;
	/** Streams being sent now, and the most at one time. */
	int listeners;
	int peakListeners;
	private final List<InetAddress> clients = new ArrayList<InetAddress>();

	private StationServer(HttpServer server, File folder) {
		this.server = server;
		this.folder = folder;
		handle("/stream/", this::sendStream);
		handle("/7.html", this::sendStatus);
		handle("/", this::sendFile);
	}

	private void handle(String path, HttpHandler handler) {
		try {
			server.removeContext(path);
		} catch (IllegalArgumentException e) {
			// Not registered yet.
		}
		server.createContext(path, handler);
	}

	/**
	 * Starts the server once per process and returns it. While another process holds the port,
	 * binding is retried for up to five minutes. The bound server is kept in the system
	 * properties, so that each copy of this class (one per Robolectric sandbox) finds it and
	 * takes its handlers over.
	 */
	public static synchronized StationServer start() throws IOException, InterruptedException {
		if (running == null) {
			synchronized (System.getProperties()) {
				HttpServer server = (HttpServer) System.getProperties().get(StationServer.class.getName());
				if (server == null) {
					server = bind();
					System.getProperties().put(StationServer.class.getName(), server);
				}
				running = new StationServer(server, new File("stubs/station"));
			}
		}
		return running;
	}

	private static HttpServer bind() throws IOException, InterruptedException {
		long deadline = System.currentTimeMillis() + BIND_TIMEOUT_MILLIS;
		while (true) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				return server;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	public static synchronized void stop() {
		synchronized (System.getProperties()) {
			if (running != null) {
				running.server.stop(0);
				System.getProperties().remove(StationServer.class.getName());
				running = null;
			}
		}
	}

	private void sendFile(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			String name = file.getName();
			exchange.getResponseHeaders().set("Content-Type",
					name.endsWith(".m3u") ? "audio/x-mpegurl" : name.endsWith(".wav") ? "audio/wav" : "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/**
	 * Sends the status line currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,
	 * bitrate,songtitle of the stream: online while files/stream.wav is there, which is the song.
	 */
	private void sendStatus(HttpExchange exchange) throws IOException {
		File file = new File(folder, STREAM_FILE);
		int bitrate = file.isFile() ? byteRate(Files.readAllBytes(file.toPath())) * 8 / 1000 : 0;
		String status;
		synchronized (this) {
			status = listeners + "," + (file.isFile() ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS + ","
					+ new HashSet<InetAddress>(clients).size() + "," + bitrate + "," + file.getName();
		}
		byte[] body = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + status
				+ "</body></html>").getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static int byteRate(byte[] wav) {
		return (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16 | (wav[31] & 0xff) << 24;
	}

	/**
	 * Sends the WAV header of files/stream.wav, then its samples again and again, a tenth of a second at a time.
	 * A listener past MAX_LISTENERS gets 503.
	 */
	private void sendStream(HttpExchange exchange) throws IOException {
		byte[] wav = Files.readAllBytes(new File(folder, STREAM_FILE).toPath());
		int chunk = Math.max(1, byteRate(wav) / 10);
		InetAddress client = exchange.getRemoteAddress().getAddress();
		synchronized (this) {
			if (listeners == MAX_LISTENERS) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			clients.add(client);
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
		}
		exchange.getResponseHeaders().set("Content-Type", "audio/wav");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(wav, 0, 44);
			int position = 44;
			while (true) {
				int length = Math.min(chunk, wav.length - position);
				out.write(wav, position, length);
				out.flush();
				position = position + length < wav.length ? position + length : 44;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// The listener went away.
		} finally {
			synchronized (this) {
				clients.remove(client);
				listeners--;
			}
			exchange.close();
		}
	}
}
