/*
 * Shows dialog 2 for an item in Audio63888 after removing dialog 3. The fields are filled by
 * access$3200 from the item and its StreamInfo. infoDialogShown is set before showDialog, and
 * afterwards the item's URL is passed to access$4100.
 */
package com.selnozo.fullmp3;

final class ShowTrackInfoTask
  implements Runnable
{
  final Audio63888 activity;
  final StreamInfo callback;
  final AudioItem item;

  ShowTrackInfoTask(Audio63888 paramAudio63888, AudioItem paramAudioItem, StreamInfo paramStreamInfo)
  {
    this.activity = paramAudio63888;
    this.item = paramAudioItem;
    this.callback = paramStreamInfo;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio63888.access$3200(this.activity, this.item, this.callback);
    Audio63888.access$4600(this.activity);
    this.activity.infoDialogShown = true;
    this.activity.showDialog(2);
    Audio63888.access$4100(this.activity, this.item.getUrl());
  }
}
