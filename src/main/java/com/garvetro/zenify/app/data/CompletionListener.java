/*
 * Releases a SoundPlayer's MediaPlayer when playback ends by calling stop, so a finished sound
 * keeps no player open.
 */
package com.garvetro.zenify.app.data;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

	final SoundPlayer player;

	CompletionListener(SoundPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		player.stop();
	}
}
