/*
 * Responds to user-made seek bar changes when mAudioService is set: it seeks only if
 * isPlayingPlaylist holds and updates the current-time label in either case. Changes not made by
 * the user, and touch start and stop, are ignored.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio63250 audio;

    SeekBarProgressListener(Audio63250 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.mAudioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.mAudioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
