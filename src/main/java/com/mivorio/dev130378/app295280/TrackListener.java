package com.mivorio.dev130378.app295280;

/**
 * Receives the status of a live stream's server for one audio item. After an error the status
 * still arrives, as StreamMetadata.empty().
 */
public interface TrackListener {
    void onMetadata(StreamMetadata metadata);

    void onError(String url, int code);
}
