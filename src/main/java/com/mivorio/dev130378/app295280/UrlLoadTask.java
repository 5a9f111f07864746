package com.mivorio.dev130378.app295280;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file and hands them, or null when they can't be read, to its
 * TrackInfoListener.
 */
final class UrlLoadTask extends LoadTask<String, TrackMetadata> {
    private final TrackInfoListener listener;

    UrlLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return new TrackMetadata(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        listener.onTrackInfo(metadata);
    }
}
