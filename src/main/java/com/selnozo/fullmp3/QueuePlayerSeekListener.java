/*
 * Turns user drags on Audio63274's seek bar into service seeks, but only while isPlayingPlaylist()
 * holds. The time label follows every user drag, and the fromUser check ignores programmatic
 * changes.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class QueuePlayerSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio63274 audio;

    QueuePlayerSeekListener(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(Audio63274.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
