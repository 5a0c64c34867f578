/*
 * Turns user drags on Audio63422's seek bar into seeks on the audio service and updates the
 * current-time label; the fromUser check ignores programmatic progress changes.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class AlbumPlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio63422 audio;

    AlbumPlayerSeekListener(Audio63422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The label still follows the drag when another playlist is playing, but the service
            // only seeks for this screen's playlist.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio63422.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
