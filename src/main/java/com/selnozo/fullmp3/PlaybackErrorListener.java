/*
 * Forwards playback events for one AudioItem to Audio63425. Stream info is passed together with
 * the item to access$3700. An error records its URL in failedUrl only for codes -1 and -3.
 */
package com.selnozo.fullmp3;

final class PlaybackErrorListener
  implements PlaybackEventListener
{
  final Audio63425 activity;
  final AudioItem item;

  PlaybackErrorListener(Audio63425 paramAudio63425, AudioItem paramAudioItem)
  {
    this.activity = paramAudio63425;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    Audio63425.access$3700(this.activity, this.item, paramStreamInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    // Any other code returns early. The two listed cases fall out of the empty switch to the
    // assignment below, so other codes leave failedUrl unchanged.
    switch (paramInt)
    {
    default:
      return;
    case -3:
    case -1:
    }
    this.activity.failedUrl = paramString;
  }
}
