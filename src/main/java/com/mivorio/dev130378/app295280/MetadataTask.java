package com.mivorio.dev130378.app295280;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the 7.html status page of the SHOUTcast server a live stream comes from, and hands the
 * parsed values to its TrackListener. On failure the listener gets the stream URL with code -1
 * (the page could not be read) or -3 (it is not a status page), then StreamMetadata.empty().
 */
final class MetadataTask extends LoadTask<String, StreamMetadata> {
    private final TrackListener listener;
    private String url;
    private int error;

    MetadataTask(TrackListener listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        String page;
        try {
            URL stream = new URL(url);
            URLConnection connection = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // The server sends the stream itself instead of the page to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                page = out.toString("ISO-8859-1");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            error = -1;
            return null;
        }
        // The body is one line: currentlisteners,streamstatus,peaklisteners,maxlisteners,
        // uniquelisteners,bitrate,songtitle (the title may hold commas).
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>", start);
        String[] values = start < 0 || end < 0 ? new String[0] : page.substring(start + 6, end).split(",", 7);
        try {
            return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            error = -3;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(StreamMetadata metadata) {
        if (metadata == null) {
            listener.onError(url, error);
            metadata = StreamMetadata.empty();
        }
        listener.onMetadata(metadata);
    }
}
