/*
 * Fills Audio63888's track-info fields when metadata for an item arrives, then opens dialog 2.
 * Dialog 3 is removed first. Title and location come from the item, while artist, album and genre
 * come from the metadata. The comment is always cleared. infoDialogShown is set before showDialog.
 */
package com.selnozo.fullmp3;

final class PlaylistInfoCallback2
  implements TrackInfoListener
{
  final Audio63888 activity;
  final AudioItem item;

  PlaylistInfoCallback2(Audio63888 paramAudio63888, AudioItem paramAudioItem)
  {
    this.activity = paramAudio63888;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackMetadata paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audio63888.access$5000(this.activity);
    this.activity.infoTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.getArtist();
      this.activity.infoAlbum = paramTrackInfo.getAlbum();
      this.activity.infoGenre = paramTrackInfo.getGenre();
    }
    else
    {
      // A null metadata object leaves these three fields empty rather than throwing.
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.getLocation();
    Audio63888.access$4600(this.activity);
    this.activity.infoDialogShown = true;
    Audio63888.access$5300(this.activity);
    this.activity.showDialog(2);
  }
}
