package com.selnozo.fullmp3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist, as the screens' track arrays give it: its file (an asset under the
 * playlist's folder, or a URL), title, description and type.
 */
public class AudioItem implements Parcelable {

	private final String uri;
	private final String title;
	private final String description;
	private final String type;

	public AudioItem(String uri, String title, String description, String type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	/** The kind of track its type names: ASSET, FILE or STREAM. */
	public AudioUri getTrackType() {
		// Locale.ROOT keeps "asset" turning into ASSET under any locale; an unknown type throws
		// IllegalArgumentException and a null type NullPointerException.
		return AudioUri.valueOf(type.toUpperCase(java.util.Locale.ROOT));
	}

	/** A file in the app's assets, under the playlist's folder. */
	public boolean isAsset() {
		return getTrackType() == AudioUri.ASSET;
	}

	/** A file on the network, which can be downloaded into the cache. */
	public boolean isCacheable() {
		return getTrackType() == AudioUri.FILE;
	}

	/** Whether a share names the track's URI: only a track from the network has one worth sharing. */
	public boolean shouldShareUri() {
		// Every non-asset, streams included, shares its URI.
		return !isAsset();
	}

	/**
	 * Typed as an asset, so the empty item is never cached nor shares a URI.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", "asset");

	/** No track: the same as none in a playlist. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** The track arrays carry no tags, so a track has no tag title, album, artist, year or genre. */
	public String getTagTitle() {
		return "";
	}

	public String getAlbum() {
		return "";
	}

	public String getArtist() {
		return "";
	}

	public String getYear() {
		return "";
	}

	public String getGenre() {
		return "";
	}

	/** Both null, or the same track URI. */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		// Two distinct items compare by URI, so a's URI must not be null.
		return a == b || (a != null && b != null && a.uri.equals(b.uri));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, so the reads come back in the order
			// writeToParcel wrote them.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
