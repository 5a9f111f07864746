package com.mivorio.dev130378.app295280;

import android.media.MediaMetadataRetriever;

/**
 * The artist, album and year tags of an audio file, as its retriever reports them (null when a
 * tag is missing).
 */
public final class TrackMetadata {
    private final String artist;
    private final String album;
    private final String year;

    TrackMetadata(MediaMetadataRetriever retriever) {
        this.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        this.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        this.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
