/*
 * Tests ShareActivity, the camera screen opened from a dish's share button. The tests cover the
 * camera permission request, taking a picture, and sending it by e-mail through a chooser or to
 * Facebook as a story with an image. They also cover a picture decoded after the preview surface
 * is gone, closing when the camera is denied, and the chosen preview and picture sizes and the
 * name of the saved photo. ShadowCamera supplies a back camera, and helpers open the screen with
 * the permission kept or taken away.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void photoOfTheDishIsSharedByEmail() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        AppRunner.click(main, R.id.dish_share);
        // Without the permission the first click asks for the camera, which Robolectric records as
        // a started REQUEST_PERMISSIONS activity, so ShareActivity is not the next activity
        // started.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        AppRunner.click(main, R.id.dish_share);
        ShareActivity share = AppRunner.next(main, ShareActivity.class);
        // The mail button stays gone until a picture has been taken.
        assertEquals(View.GONE, share.findViewById(R.id.share_mail).getVisibility());

        takePicture(share);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_mail).getVisibility());

        AppRunner.click(share, R.id.share_mail);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        File photo = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The photo's file name starts with the dish name and ends in .jpg, and the file is not
        // empty.
        assertTrue(photo.getName(), photo.getName().startsWith("Baked trout") && photo.getName().endsWith(".jpg"));
        assertTrue(photo.length() > 0);
    }

    private static void takePicture(ShareActivity share) {
        AppRunner.click(share, R.id.share_camera);
        // The image view becomes visible only once the picture has been decoded, so the helper
        // polls for it.
        AppRunner.waitUntil(() -> share.findViewById(R.id.share_image).getVisibility() == View.VISIBLE);
    }

    /**
     * Registers camera 0 as facing back.
     */
    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The camera and the permission are set up before the share click so that ShareActivity
     * starts; denying the permission afterwards makes ShareActivity itself find it missing.
     */
    private static ShareActivity openShare(boolean cameraAllowed) {
        addBackCamera();
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppRunner.click(main, R.id.dish_share);
        if (!cameraAllowed) {
            shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        return AppRunner.next(main, ShareActivity.class);
    }

    @Test
    public void photoOfTheDishIsSharedToFacebook() {
        ShareActivity share = openShare(true);
        FacebookApp.install();
        takePicture(share);
        AppRunner.click(share, R.id.share_facebook);

        Intent story = shadowOf(share).getNextStartedActivityForResult().intent;
        String action = story.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("ACTION");
        assertTrue(action, action.contains("\"type\":\"gustavoreceptai:cook\""));
        assertTrue(action, action.contains("\"title\":\"Baked trout\""));
        assertTrue(action, action.contains("\"image\""));
        // The Facebook button stays disabled while the share is pending and is enabled again once
        // the result has arrived.
        assertFalse(share.findViewById(R.id.share_facebook).isEnabled());

        shadowOf(share).receiveResult(story, Activity.RESULT_OK, FacebookApp.answer(story, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.toast_shared_to_facebook), ShadowToast.getTextOfLatestToast());
        assertTrue(share.findViewById(R.id.share_facebook).isEnabled());
    }

    @Test
    public void pictureDecodedAfterThePreviewSurfaceWentAwayIsShown() {
        ShareActivity share = openShare(true);
        share.findViewById(R.id.share_camera).performClick();
        // Destroys the preview surface right after the capture click, before the picture is
        // decoded, and the picture must still be shown.
        share.surfaceDestroyed(null);
        AppRunner.waitUntil(() -> share.findViewById(R.id.share_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutTheCameraItAsksForItAndCloses() {
        ShareActivity share = openShare(false);
        // With the camera denied, ShareActivity asks for the permission again, toasts
        // toast_no_camera and finishes.
        assertEquals(Manifest.permission.CAMERA, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(share.getString(R.string.toast_no_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    /** The photo a share by email saves, for a dish of the given name. */
    private static String photoName(String dish) {
        // Builds ShareActivity directly with only the dish name extra; the caller must already
        // have granted the camera and added a back camera.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(ShareActivity.EXTRA_DISH, dish)).setup().get();
        takePicture(share);
        AppRunner.click(share, R.id.share_mail);
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The last path segment is the file name alone.
        return ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    @Test
    public void sizesOfTheNearestAspectAndPhotoNamesCutAtAWord() {
        AppRunner.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(ShareActivity.EXTRA_DISH, "Soup")).setup().get();
        // The screen is 470x320 lying down; of the sizes 4:3 all, the one nearest in width is kept:
        // 320 of 320 and 640 for the preview, 800 of 320, 640 and 800 for the 1410 wide picture.
        Camera.Parameters params = ((Camera) ReflectionHelpers.getField(share, "mCamera")).getParameters();
        assertEquals(320, params.getPreviewSize().width);
        assertEquals(800, params.getPictureSize().width);

        String words = "Potato dumplings with pork and onion from Samogitia in a sour cream sauce";
        // The name is 73 characters long; the last whole word ending within the first 50
        // characters is "from", at 41, so the 41-character prefix is kept, followed by digits
        // (possibly after a minus sign) and .jpg.
        assertTrue(photoName(words).matches("Potato dumplings with pork and onion from-?\\d+\\.jpg"));
        String word = "Kartofeliniaicepelinaisumesairsvogunaisirgrietinespadazu";
        // This 56-character word has no space to cut at, so exactly its first 50 characters are
        // kept.
        assertTrue(photoName(word).matches(word.substring(0, 50) + "-?\\d+\\.jpg"));
    }
}
