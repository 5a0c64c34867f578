package com.selnozo.fullmp3;

import android.widget.SeekBar;

/**
 * Seeks only on user drags, and only while the shown playlist is playing.
 */
final class SeekBarProgressHandler implements SeekBar.OnSeekBarChangeListener {
    private final Audio63425 audio;

    SeekBarProgressHandler(Audio63425 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when no seek was sent.
            audio.setTimeCurrent(Audio63425.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
