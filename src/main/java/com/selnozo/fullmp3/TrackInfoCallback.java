package com.selnozo.fullmp3;

/**
 * Fills the track-info fields from the metadata result and opens dialog 2 after closing the
 * progress dialog 3.
 */
final class TrackInfoCallback implements TrackInfoListener
{
   final Audio63422 audio;
   final AudioItem item;
   
   TrackInfoCallback(Audio63422 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }
   
   @Override
   public final void onTrackInfo(TrackMetadata tm)
   {
      audio.removeDialog(3);
      audio.hideProgress();
      audio.trackInfoTitle = item.c();
      // A null result still opens the dialog, with artist, album and year set to empty strings.
      if (tm != null)
      {
         audio.trackInfoArtist = tm.c();
         audio.trackInfoAlbum = tm.d();
         audio.trackInfoYear = tm.e();
      }
      else
      {
         audio.trackInfoArtist = "";
         audio.trackInfoAlbum = "";
         audio.trackInfoYear = "";
      }
      // Shoutcast text is always cleared here, because this path only handles file metadata.
      audio.trackInfoShoutcast = "";
      audio.trackInfoSource = item.d();
      audio.refreshTrackInfoView();
      // The flag is set before showDialog, so dialog 2 is shown only once the fields are filled.
      audio.showingTrackInfo = true;
      audio.resetLoadingState();
      audio.showDialog(2);
   }
}
