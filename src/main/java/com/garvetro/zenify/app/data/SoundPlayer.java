/*
 * Plays one of ten bundled sounds at a time, releasing the earlier player first and again when
 * playback finishes.
 */
package com.garvetro.zenify.app.data;

import android.content.Context;
import android.media.MediaPlayer;

import com.garvetro.zenify.app.R;

public class SoundPlayer {

	private static final int[] soundResIds = {
			R.raw.sound00, R.raw.sound01, R.raw.sound02, R.raw.sound03, R.raw.sound04,
			R.raw.sound05, R.raw.sound06, R.raw.sound07, R.raw.sound08, R.raw.sound09
	};

	private MediaPlayer mediaPlayer;

	public void playSound(Context context, int soundIndex) {
		// Releases the previous sound so only one plays at a time. An index outside 0 to 9 throws
		// inside the try block, is only printed, and leaves no player.
		stop();

		try {
			mediaPlayer = MediaPlayer.create(context, soundResIds[soundIndex]);
			mediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void createPlayer() {
		mediaPlayer = new MediaPlayer();
	}

}
