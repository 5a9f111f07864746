package com.mivorio.dev130378.app295280;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset and hands them, or null when they can't be read, to its
 * TrackInfoListener. The asset's descriptor is closed afterwards.
 */
final class AssetLoadTask extends LoadTask<AssetFileDescriptor, TrackMetadata> {
    private final TrackInfoListener listener;

    AssetLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return new TrackMetadata(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
                files[0].close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        listener.onTrackInfo(metadata);
    }
}
