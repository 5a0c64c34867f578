/*
 * Turns a track info result into dialog 2 for its item. It removes dialog 3, takes the title and
 * url from the item, and takes artist, album and year from the result. It then calls access$4600
 * and access$5300 before showing the dialog.
 */
package com.selnozo.fullmp3;

final class TrackInfoListener implements TrackInfoListener2 {

	TrackInfoListener(Audio63255 audio63255, AudioItem audioitem2) {
		activity = audio63255;
		item = audioitem2;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		Audio63255.access$5000(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result sets the three fields to empty strings, so values left from an earlier
		// track are not shown.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio63255.access$4600(activity);
		activity.showingTrackInfo = true;
		Audio63255.access$5300(activity);
		activity.showDialog(2);
	}

	final Audio63255 activity;
	final AudioItem item;
}
