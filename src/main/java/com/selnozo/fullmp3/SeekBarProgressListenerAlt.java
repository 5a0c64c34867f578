/*
 * Turns user drags on the seek bar into seeks on the playback service and sets the position text
 * to the dragged value. Changes made from code arrive with fromUser false and are ignored, so
 * setProgress calls do not seek.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener that seeks playback when the user drags the seek bar.
 */
final class SeekBarProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio63896 audio;

    SeekBarProgressListenerAlt(Audio63896 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // When canSeek is false the text still follows the drag but playback does not move.
            if (audio.canSeek()) {
                audio.audioService.seekTo(progress);
            }
            audio.setPositionText(Audio63896.access$3000(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
