/*
 * Shows dialog 2 for one item using only what the item holds: title and description from the item,
 * with artist, album, year and shoutcast left empty.
 */
package com.selnozo.fullmp3;

final class TrackInfoRunnable implements Runnable
{
   final Audio63422 audio;
   final AudioItem item;
   
   TrackInfoRunnable(Audio63422 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }
   
   @Override
   public final void run()
   {
      audio.removeDialog(3);
      // The task and pending item are cleared before the fields are set, so nothing is left
      // pending once dialog 2 opens.
      Audio63422.clearMetadataTask(audio);
      Audio63422.clearPendingItem(audio);
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
      audio.trackInfoShoutcast = "";
      audio.trackInfoDescription = item.getDescription();
      Audio63422.resetTrackInfoScrollY(audio);
      audio.showingTrackInfo = true;
      audio.showDialog(2);
   }
}
