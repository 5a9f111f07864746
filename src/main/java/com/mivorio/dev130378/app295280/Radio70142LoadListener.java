/*
 * Passes loaded stream metadata for its item to radio.applyTrackInfo; on error, it stores the
 * failing url in lastHtml for codes -1 and -3 only.
 */
package com.mivorio.dev130378.app295280;

final class Radio70142LoadListener implements TrackListener {
  final Radio70142 radio;
  final AudioItem audioItem;

  Radio70142LoadListener(Radio70142 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void onMetadata(StreamMetadata meta) {
    radio.applyTrackInfo(audioItem, meta);
  }

	@Override
	public final void onError(String url, int errorCode) {
    String message = "onError: " + errorCode + " for: " + url;
    // Codes 0, 1, -2 and any unlisted code leave the radio unchanged.
    switch (errorCode) {
      case 0:
        break;
      case 1:
        break;
      case -1:
        radio.lastHtml = url;
        break;
      case -2:
        break;
      case -3:
        radio.lastHtml = url;
        break;
    }
  }
}
