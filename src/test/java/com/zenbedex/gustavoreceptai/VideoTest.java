/*
 * Tests the dish video screen, YoutubeFullscreenActivity. installYouTube registers a package under
 * the YouTube app's name; YouTubePlayerView checks for that package before starting a player.
 * screen reads the TextView the player view adds as its first child, where a cued video id is
 * shown. One test plays with the app present, the other goes through the install dialog first.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.zenbedex.gustavoreceptai.youtube.YoutubeFullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static void installYouTube(Activity activity) {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Without this package the player view reports SERVICE_MISSING instead of creating a
        // player.
        shadowOf(activity.getPackageManager()).installPackage(youtube);
    }

    private static String screen(YoutubeFullscreenActivity video) {
        return ((TextView) ((YouTubePlayerView) video.findViewById(R.id.player)).getChildAt(0)).getText().toString();
    }

    @Test
    public void videoOfTheDishIsCuedFullscreenInPortrait() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        installYouTube(main);
        AppRunner.click(main, R.id.dish_video);
        YoutubeFullscreenActivity video = AppRunner.next(main, YoutubeFullscreenActivity.class);
        // The id cued for the first fish dish appears on the player's screen, and the activity
        // asks for sensor portrait.
        assertEquals("Xk3bT9qLm0w", screen(video));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, video.getRequestedOrientation());
    }

    @Test
    public void withoutTheYouTubeAppItsInstallRecoversThePlayer() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        AppRunner.click(main, R.id.dish_video);
        YoutubeFullscreenActivity video = AppRunner.next(main, YoutubeFullscreenActivity.class);
        // The player fails to start because the package is missing, so the activity shows the
        // error dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button starts an ACTION_VIEW install request for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult install = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());

        installYouTube(video);
        // With the package now present, returning RESULT_OK for that request leads the activity to
        // start the player again and cue the same video.
        shadowOf(video).receiveResult(install.intent, Activity.RESULT_OK, null);
        assertEquals("Xk3bT9qLm0w", screen(video));
    }
}
