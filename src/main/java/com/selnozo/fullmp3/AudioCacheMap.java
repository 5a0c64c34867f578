package com.selnozo.fullmp3;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries by track URI. The files live in the app's own folder on shared storage. A
 * setter makes the entry it names; a state change is told to the listener.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

	/** A shared empty map, which the service replaces with a fresh one. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Insertion order is kept, so the file lists entries in the order first touched.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Every setter goes through here, so setting anything on an unknown URI adds its entry.
	 */
	private synchronized CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getCacheItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URI gets the empty item without being added, so getters create no entries.
		return item == null ? CacheItem.empty() : item;
	}

	@Override
	public String getCacheDirectory() {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.selnozo.fullmp3/cache";
	}

	@Override
	public void setCacheListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setItemProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	@Override
	public void setItemState(String fromUri, int newTotal, CacheState newStatus) {
		item(fromUri).total = newTotal;
		setItemStatus(fromUri, newStatus);
	}

	@Override
	public void setItemStatus(String fromUri, CacheState newStatus) {
		CacheItem item = item(fromUri);
		if (item.state != newStatus) {
			item.state = newStatus;
			// Read once, so a listener cleared on another thread between check and call is not
			// left null.
			CacheListener l = listener;
			if (l != null) {
				l.onStatusChanged(fromUri, newStatus);
			}
		}
	}

	@Override
	public void setItemPath(String fromUri, String toPath) {
		item(fromUri).path = toPath;
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public boolean isCached(String fromUri) {
		return getCacheItem(fromUri).downloaded;
	}

	@Override
	public CacheState getItemStatus(String fromUri) {
		return getCacheItem(fromUri).state;
	}

	@Override
	public String getItemPath(String fromUri) {
		return getCacheItem(fromUri).path;
	}

	@Override
	public String getTempPath(String fromUri) {
		return getItemPath(fromUri) + ".part";
	}

	/** The URI's last segment, made safe for a file name, after a hash that keeps URIs apart. */
	@Override
	public String createItemPath(String fromUri) {
		// A URI ending in "/a b.mp3" gives the name "a_b.mp3"; one ending in '/' gives an empty
		// name, leaving only the hash and '_'.
		String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return getCacheDirectory() + "/" + Integer.toHexString(fromUri.hashCode()) + "_" + name;
	}

	@Override
	public void setItemDownloaded(String fromUri, boolean isDownloaded) {
		item(fromUri).downloaded = isDownloaded;
	}

	/** Writes the entries, as AudioCacheSaver keeps them in the cache file. */
	synchronized void write(DataOutputStream out) throws IOException {
		// Layout: count, then per entry URI, path, state name, progress, total and flag; read must
		// match it field for field. A null path or state throws.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeInt(item.total);
			out.writeBoolean(item.downloaded);
		}
	}

	/** Reads the entries that write wrote. */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int n = in.readInt(); n > 0; n--) {
			CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.total = in.readInt();
			item.downloaded = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The entries go in the parcel as the cache file holds them. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// A byte array cannot fail for I/O, so an IOException here comes from the data, such
			// as a string too long for writeUTF.
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// No listener travels in the parcel; the new map starts without one.
				return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException | IllegalArgumentException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
