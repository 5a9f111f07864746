package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio stations' server (no real one can be had here): serves the files under
 * stubs/station (remote files in files/, remote lists in lists/) and a live stream at /stream/NAME,
 * which plays files/stream.wav over and over in real time, on 127.0.0.1:8741.
 */
public final class StationServer {
	public static final int PORT = 8741;
	private static final long BIND_TIMEOUT_MILLIS = 5 * 60 * 1000;
	private static StationServer running;

	private final HttpServer server;
	private final File folder;
	/** Streams being sent now, and the most at one time. */
	int listeners;
	int peakListeners;

	private StationServer(HttpServer server, File folder) {
		this.server = server;
		this.folder = folder;
		server.createContext("/stream/", this::sendStream);
		server.createContext("/", this::sendFile);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Starts the server once per process and returns it. While another process holds the port,
	 * binding is retried for up to five minutes.
	 */
	public static synchronized StationServer start() throws IOException, InterruptedException {
		if (running == null) {
			long deadline = System.currentTimeMillis() + BIND_TIMEOUT_MILLIS;
			while (true) {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
					running = new StationServer(server, new File("stubs/station"));
					break;
				} catch (BindException e) {
					if (System.currentTimeMillis() > deadline) {
						throw e;
					}
					Thread.sleep(500);
				}
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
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

	/** Sends the WAV header of files/stream.wav, then its samples again and again, a tenth of a second at a time. */
	private void sendStream(HttpExchange exchange) throws IOException {
		byte[] wav = Files.readAllBytes(new File(folder, "files/stream.wav").toPath());
		int byteRate = (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16 | (wav[31] & 0xff) << 24;
		int chunk = Math.max(1, byteRate / 10);
		synchronized (this) {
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
				listeners--;
			}
			exchange.close();
		}
	}
}
