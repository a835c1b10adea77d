/*
 * Tests that liking a dish shares it as a cook story through the Facebook app. It covers the
 * story's content, a dish whose images were deleted, a failed share, and the toasts shown when the
 * app or the network is missing. FacebookApp.install makes the SDK find the app, and the test
 * reads the intent the like starts for a result. FacebookApp.answer builds a reply that goes back
 * through receiveResult, and the latest toast then shows the outcome.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zenbedex.gustavoreceptai.database.DataContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    /**
     * Opens the first fish dish and waits for its image pager, so each like is clicked on a loaded
     * screen.
     */
    private static MainActivity openTrout() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        ViewPager pager = main.findViewById(R.id.dish_images_pager);
        AppRunner.waitUntil(() -> pager.getAdapter() != null);
        return main;
    }

    private static void toast(MainActivity main, int id) {
        assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeSharesTheDishThroughTheFacebookApp() {
        MainActivity main = openTrout();
        FacebookApp.install();
        AppRunner.click(main, R.id.dish_like);

        ShadowActivity.IntentForResult story = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookApp.PACKAGE, story.intent.getPackage());
        String action = story.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("ACTION");
        // The ACTION extra holds the story as JSON: its type and title, the dish description
        // joined to the bulleted ingredients by an escaped newline, the directions and the video
        // link.
        assertTrue(action, action.contains("\"type\":\"gustavoreceptai:cook\""));
        assertTrue(action, action.contains("\"title\":\"Baked trout\""));
        assertTrue(action, action.contains("A whole trout baked with lemon and butter.\\n\u2022 1 trout;"));
        assertTrue(action, action.contains("bake it at 200 C for 25 minutes."));
        assertTrue(action, action.contains("watch?v=Xk3bT9qLm0w"));

        // Replies with no error, as after a post, then idles the main looper so the share callback
        // can show its toast.
        shadowOf(main).receiveResult(story.intent, Activity.RESULT_OK, FacebookApp.answer(story.intent, null));
        shadowOf(Looper.getMainLooper()).idle();
        toast(main, R.string.toast_shared_to_facebook);
    }

    @Test
    public void likeSharesADishWithoutImages() {
        Context app = RuntimeEnvironment.getApplication();
        // The query goes through the provider first, so the database file exists when it is opened
        // directly and the image rows of dish id 2 are deleted.
        app.getContentResolver().query(DataContract.Image.CONTENT_URI, null, null, null, null).close();
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getDatabasePath("gustavo_receptai").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        data.delete("image", "dishId=?", new String[]{"2"});
        data.close();
        MainActivity main = AppRunner.openDish(R.id.category_cake, 0);
        ViewPager pager = main.findViewById(R.id.dish_images_pager);
        AppRunner.waitUntil(() -> pager.getAdapter() != null);
        FacebookApp.install();
        AppRunner.click(main, R.id.dish_like);
        Intent story = shadowOf(main).getNextStartedActivityForResult().intent;
        String action = story.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("ACTION");
        // The cake opened next has no image rows, yet the like must still start a story that
        // carries its title.
        assertTrue(action, action.contains("\"title\":\"Honey cake\""));
    }

    @Test
    public void likeReportsAFailedShare() {
        MainActivity main = openTrout();
        FacebookApp.install();
        AppRunner.click(main, R.id.dish_like);
        Intent story = shadowOf(main).getNextStartedActivityForResult().intent;
        // UnknownError is put in the bridge's error bundle, and the share must then report a
        // failure.
        shadowOf(main).receiveResult(story, Activity.RESULT_OK, FacebookApp.answer(story, "UnknownError"));
        shadowOf(Looper.getMainLooper()).idle();
        toast(main, R.string.toast_failed_to_share);
    }

    @Test
    public void likeNeedsTheFacebookAppThenTheInternet() {
        MainActivity main = openTrout();
        // Before install the like only shows the no-app toast; once the app is installed but there
        // is no network it shows the no-internet toast and starts no activity.
        AppRunner.click(main, R.id.dish_like);
        toast(main, R.string.toast_no_facebook_app);

        FacebookApp.install();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRunner.click(main, R.id.dish_like);
        toast(main, R.string.toast_no_internet);
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }
}
