package cn.galridor.common.util;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays one bundled sound at a time. */
public class SoundPlayer {
	private final Context context;
	private MediaPlayer player;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	/** Stops the sound playing, then plays this raw resource. */
	public void play(int rawResId) {
		release();
		player = MediaPlayer.create(context, rawResId);
		player.start();
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
