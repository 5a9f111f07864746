package com.mivorio.dev130378.app295280;

/**
 * The values of a SHOUTcast server's 7.html status page. empty() is one shared instance that
 * stands for "no status", and is compared by reference.
 */
public final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** Non-zero while the server has a source, i.e. the stream is online. */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** Never null. */
    public String getSongTitle() {
        return songTitle;
    }
}
