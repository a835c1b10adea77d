/*
 * Stand-in for the YouTube Android Player API, which no registry serves: a view that starts a
 * player when the YouTube app is installed. The player plays nothing; it shows the cued video id
 * in the view in place of the video.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        try {
            getContext().getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        removeAllViews();
        TextView screen = new TextView(getContext());
        addView(screen);
        listener.onInitializationSuccess(this, new Player(screen), false);
    }

    private static class Player implements YouTubePlayer {
        private final TextView mScreen;
        private int mFlags;

        Player(TextView screen) {
            mScreen = screen;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            mScreen.setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            mFlags |= flag;
        }

        @Override
        public int getFullscreenControlFlags() {
            return mFlags;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            mFlags = flags;
        }

        @Override
        public void cueVideo(String videoId) {
            mScreen.setText(videoId);
        }
    }
}
