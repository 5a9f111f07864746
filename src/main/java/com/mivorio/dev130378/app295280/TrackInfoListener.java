package com.mivorio.dev130378.app295280;

/**
 * Receives the tags of one audio file, or null when they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackMetadata metadata);
}
