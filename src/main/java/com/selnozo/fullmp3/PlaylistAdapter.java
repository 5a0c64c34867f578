/*
 * Row positions are play-order positions, so the indicator follows the playlist's current index
 * and player state. setPlaylist swaps the list and refreshes it, and a null playlist shows no
 * rows. Rows are inflated from the given layout or reused when the list hands one back.
 */
package com.selnozo.fullmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists a playlist's tracks in play order, one row each with the title and description; the
 * current track's row shows whether it is playing or paused.
 */
final class PlaylistAdapter extends BaseAdapter {

	private final Activity activity;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutResId) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the play order is reshuffled.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = activity.getLayoutInflater().inflate(rowLayoutResId, parent, false);
		}
		// The list asks only for positions below getCount, so here the playlist is non-null and
		// the item exists.
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.row_title)).setText(title == null || title.length() == 0
				? activity.getString(R.string.track_has_no_title) : title);
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		ImageView indicator = (ImageView) row.findViewById(R.id.row_indicator);
		PlayerState state = playlist.getPlayerState();
		// Preparing counts as playing, so the row shows the playing icon while a track loads.
		if (playlist.isCurrentIndex(position) && (state == PlayerState.Playing || state == PlayerState.Preparing)) {
			indicator.setImageResource(R.drawable.ic_indicator_playing);
		} else if (playlist.isCurrentIndex(position) && state == PlayerState.Paused) {
			indicator.setImageResource(R.drawable.ic_indicator_paused);
		} else {
			// A reused row may still carry another track's icon, so it is cleared.
			indicator.setImageDrawable(null);
		}
		return row;
	}
}
