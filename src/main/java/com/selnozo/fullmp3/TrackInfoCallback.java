/*
 * When the metadata lookup answers, fills Audio63422's track-info fields for one item and shows
 * dialog 2 in place of dialog 3.
 */
package com.selnozo.fullmp3;

final class TrackInfoCallback implements TrackInfoListener2
{
   final Audio63422 audio;
   final AudioItem item;
   
   TrackInfoCallback(Audio63422 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo info)
   {
      audio.removeDialog(3);
      Audio63422.clearMetadataTask(audio);
      audio.trackInfoTitle = item.getTitle();
      // A null result still opens the dialog, with artist, album and year as empty strings; the
      // title and description come from the item in both cases.
      if (info != null)
      {
         audio.trackInfoArtist = info.getArtist();
         audio.trackInfoAlbum = info.getAlbum();
         audio.trackInfoYear = info.getYear();
      }
      else
      {
         audio.trackInfoArtist = "";
         audio.trackInfoAlbum = "";
         audio.trackInfoYear = "";
      }
      // The shoutcast field is cleared whatever the lookup returned.
      audio.trackInfoShoutcast = "";
      audio.trackInfoDescription = item.getDescription();
      Audio63422.resetTrackInfoScrollY(audio);
      audio.showingTrackInfo = true;
      Audio63422.clearPendingItem(audio);
      audio.showDialog(2);
   }
}
