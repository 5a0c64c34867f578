/*
 * Only user drags act: the service seeks only while isServicePlaying is true, but the time label
 * always follows the new progress, so it moves even when not playing. Programmatic changes and
 * touch start and stop do nothing.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarProgressHandler implements SeekBar.OnSeekBarChangeListener {
    private final Audio64571 audio;

    SeekBarProgressHandler(Audio64571 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
