/*
 * Forwards fetched stream metadata for one item to the activity. On error it stores the error
 * string in lastBadHtml, but only for codes -3 and -1.
 */
package com.mivorio.dev130378.app295280;

final class TrackLoadListener
  implements TrackListener
{
  final AudioItem item;
  final Radio70146 radio;
  
  TrackLoadListener(Radio70146 paramRadio70146, AudioItem paramAudioItem)
  {
    radio = paramRadio70146;
    item = paramAudioItem;
  }
  
  @Override
  public void onMetadata(StreamMetadata paramStreamMetadata)
  {
    radio.postTrackInfo(item, paramStreamMetadata);
  }
  
  @Override
  public void onError(String paramString, int paramInt)
  {
    String str = new StringBuilder().append("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
    // Code -2 and any unlisted code return without storing anything.
    switch (paramInt)
    {
    case -2: 
    default: 
      return;
    case -3: 
    case -1: 
      break;
    }
    radio.lastBadHtml = paramString;
  }
}
