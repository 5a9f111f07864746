package com.mivorio.dev130378.app295280;

/**
 * A playable piece of media.
 */
public interface MediaItem {
}
