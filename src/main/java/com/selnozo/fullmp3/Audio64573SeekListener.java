/*
 * Handles seek bar changes for an Audio64572 player. Moves made by the user seek the audio service
 * only while this playlist is playing, but they always update the time label. Changes made by code
 * are ignored.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class Audio64573SeekListener implements SeekBar.OnSeekBarChangeListener {

    Audio64573SeekListener(final Audio64572 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, 
        boolean fromUser) {

        // Nothing happens until the audio service is bound.
        if (fromUser && (player.audioService != null)) {
            // The time label follows the drag even when this playlist is not playing.
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(progress);

            player.setCurrentTime(Audio64572.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

    final Audio64572 player;
}
