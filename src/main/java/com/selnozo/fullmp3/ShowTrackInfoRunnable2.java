/*
 * Opens dialog 2 for an item in Audio63888 showing only its title and location; artist, album,
 * genre and comment are set to empty. Dialog 3 is removed, and access$5000 and access$5300 are
 * called before the fields are set. access$4600 and the shown flag come before showDialog.
 */
package com.selnozo.fullmp3;

final class ShowTrackInfoRunnable2
  implements Runnable
{
  final Audio63888 activity;
  final AudioItem item;

  ShowTrackInfoRunnable2(Audio63888 paramAudio63888, AudioItem paramAudioItem)
  {
    this.activity = paramAudio63888;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio63888.access$5000(this.activity);
    Audio63888.access$5300(this.activity);
    this.activity.infoTitle = this.item.getTitle();
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.getLocation();
    Audio63888.access$4600(this.activity);
    this.activity.infoDialogShown = true;
    this.activity.showDialog(2);
  }
}
