/*
 * Plays one YouTube video, whose id comes from the launching intent, in a player that fills the
 * screen. onCreate reads the id and starts player initialization, and the player arrives later
 * through onInitializationSuccess, which stores it, sets portrait orientation and fullscreen
 * flags, then cues the video.
 */
package com.zenbedex.gustavoreceptai.youtube;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zenbedex.gustavoreceptai.R;

public class YoutubeFullscreenActivity extends YouTubeFailureRecoveryActivity {
	private static final String TAG = YoutubeFullscreenActivity.class.getName();

	public static final String VIDEO_ID_EXTRA = "video_id";

	private YouTubePlayerView playerView;
	private YouTubePlayer player;

	private String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoId = getIntent().getStringExtra(VIDEO_ID_EXTRA);
		setContentView(R.layout.fullscreen_youtube);
		playerView = (YouTubePlayerView) findViewById(R.id.player);
		// Initialization completes asynchronously, and this activity receives the player through
		// its callback.
		playerView.initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(
			YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		// The player field must be assigned before this call, because onCheckedChanged reads its
		// flags.
		onCheckedChanged();
		player.setFullscreen(true);
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
		// A restored player keeps its earlier video, so cueing is skipped then.
		if (!wasRestored) {
			Log.i(TAG, "Starting video, ID=s" + videoId);
			player.cueVideo(videoId);
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return playerView;
	}

	/**
	 * Sensor portrait exists only from API 9, so older devices get fixed portrait.
	 */
	@SuppressLint("InlinedApi")
	private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
			? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	public void onCheckedChanged() {
		int flags = player.getFullscreenControlFlags();

		// Request portrait orientation and enable the custom layout flag on the player.
		setRequestedOrientation(PORTRAIT_ORIENTATION);
		// OR-ing keeps the player's existing flags, such as always-fullscreen-in-landscape.
		flags |= YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT;

		player.setFullscreenControlFlags(flags);
	}
}
