/*
 * Plays one ring URL at a time through a static MediaPlayer. Each ringPlay call first stops the
 * previous player, then prepares the new one asynchronously and starts it when it is prepared. The
 * statics shared between calls are the current player, its button and runindex. The callbacks
 * check mp == mediaPlayer, so a player replaced by a later call does nothing, and stopMediaPlay
 * releases the player, resets the button and sets runindex back to -1.
 */
package com.zenvidor.qjcl.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

/**
 * 铃音试听：同一时间只播放一首
 */
public class MediaPlayerM {
	// 正在试听的行，-1 表示没有
	public static int runindex = -1;
	/**
	 * The player from the latest ringPlay call, or null once stopMediaPlay has run.
	 */
	private static MediaPlayer mediaPlayer;
	private static TextView playButton;

	public static void ringPlay(Context context, final TextView button, String ringcode,
			String ringurl, int index) {
		stopMediaPlay();
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		playButton = button;
		// Set before preparing, so a list can mark the playing row at once.
		runindex = index;
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(ringurl);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// A callback from a player that has since been replaced is ignored.
					if (mp == mediaPlayer) {
						mp.start();
						button.setEnabled(true);
						button.setText("停止");
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mp == mediaPlayer) {
						stopMediaPlay();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mediaPlayer) {
						stopMediaPlay();
					}
					// Returning true marks the error as handled, so Android does not also call the
					// completion listener.
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in setDataSource or in the setup calls resets the state and the button
			// straight away.
			stopMediaPlay();
		}
	}

	/**
	 * 停止并释放播放器，按钮恢复为“试听”
	 */
	public static void stopMediaPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playButton != null) {
			playButton.setEnabled(true);
			playButton.setText("试听");
			playButton = null;
		}
		runindex = -1;
	}
}
