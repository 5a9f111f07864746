/*
 * Declares nothing beyond the members inherited from MediaItem.
 */
package com.mivorio.dev130378.app295280;

public interface MediaSource extends MediaItem {
}
