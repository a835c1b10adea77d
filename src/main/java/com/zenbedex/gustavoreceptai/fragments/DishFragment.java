/*
 * Shows one dish, chosen by setDishId before the view is created, by running three cursor loaders
 * for the dish row, its ingredients and its images, and filling the text views and the image pager
 * as each cursor arrives. Button taps then act on that loaded state: they open a timer, share
 * after a camera permission check, record a like and share the dish, copy the ingredients into the
 * grocery list, or play the dish's video. The dish id is saved in instance state and the fragment
 * is retained, so a recreated view reloads the same dish. The activity's logo views are hidden
 * while the fragment shows and are shown again when its view is destroyed.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedex.gustavoreceptai.GroceryListActivity;
import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.ShareActivity;
import com.zenbedex.gustavoreceptai.TimerActivity;
import com.zenbedex.gustavoreceptai.database.DataContract;
import com.zenbedex.gustavoreceptai.domain.Dish;
import com.zenbedex.gustavoreceptai.utils.FacebookShare;
import com.zenbedex.gustavoreceptai.view.ImagePagerAdapter;
import com.zenbedex.gustavoreceptai.youtube.YoutubeFullscreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DishFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, QueryKeys,
        ViewPager.OnPageChangeListener, DataContract.DishIngredientColumns {
    /**
     * Prefix placed before each line of the ingredient text.
     */
    private static final String INGREDIENTS_BULLET = "\u2022 ";
    private static final String KEY_DISH_ID = "dishId";
    /**
     * Loader ids; onLoadFinished uses them to tell the three cursors apart.
     */
    private static final int LOADER_DISH = 0;
    private static final int LOADER_INGREDIENTS = 1;
    private static final int LOADER_IMAGES = 2;
    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    /**
     * Dish to show; it is set by setDishId or restored from instance state, and is 0 until then.
     * It is the path segment of the dish query and the selection argument of the other two.
     */
    private long mDishId = 0;
    private ImageView mArrowRight;
    private ImageView mArrowLeft;
    private TextView mName;
    private TextView mDescription;
    private TextView mDirections;
    private TextView mIngredients;
    private ViewPager mPager;
    /**
     * Dish row from LOADER_DISH; the share button reads the dish name from it.
     */
    private Cursor mCursor;
    private Button mLike;

    /**
     * Ingredient rows from LOADER_INGREDIENTS; the grocery button walks them again from the first
     * row.
     */
    private Cursor mIngredientCursor;

    /**
     * Image paths in cursor order, indexed the same way as the pager pages.
     */
    private String images[];

    /**
     * Video link from the dish row; the video button is made visible only when this is non-null
     * and non-empty.
     */
    private String mVideoURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its dish id and cursors, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dish, container, false);
    }

    /**
     * Empty adapter set before the real one so the pager drops its old pages.
     */
    private class ResetAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }

        @Override
        public int getCount() {
            return 0;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideLogos();

        Bundle b = new Bundle();

        // Saved state takes priority over a value set by setDishId, so a recreated view shows the
        // dish it showed before.
        if (savedInstanceState != null) {
            mDishId = savedInstanceState.getLong(KEY_DISH_ID);
        }

        // The left arrow starts hidden because the pager opens on its first page; onPageSelected
        // updates both arrows after that.
        mArrowLeft = (ImageView) getView().findViewById(R.id.dish_arrow_left);
        mArrowLeft.setVisibility(View.INVISIBLE);

        mArrowRight = (ImageView) getView().findViewById(R.id.dish_arrow_right);
        mArrowRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });
        mArrowLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);

            }
        });


        view.findViewById(R.id.dish_grocery).setOnClickListener(this);
        view.findViewById(R.id.dish_timer).setOnClickListener(this);
        view.findViewById(R.id.dish_share).setOnClickListener(this);
        view.findViewById(R.id.dish_video).setOnClickListener(this);
        // Dish query: the dish id is appended to the DishIngredient URI, so id 42 adds the path
        // segment "42". No selection is set, so the id is passed only in the path.
        b.putString(KEY_URI, Uri.withAppendedPath(
                DataContract.DishIngredient.CONTENT_URI, Long.toString(mDishId))
                .toString());
        String[] projection = {BaseColumns._ID,
                DISH_NAME,
                DISH_DESCRIPTION,
                DISH_VIDEO,
                DISH_DIRECTIONS,
                DISH_LIKE};
        b.putStringArray(KEY_PROJECTION, projection);
        // An existing loader is restarted because initLoader would keep that loader with its old
        // arguments and would deliver the previous dish.
        if (getLoaderManager().getLoader(LOADER_DISH) != null) {
            // TODO: check uri and proveide optimistic change

            getLoaderManager().restartLoader(LOADER_DISH, b, this);
        } else {
            getLoaderManager().initLoader(LOADER_DISH, b, this);
        }

        b = new Bundle();
        b.putString(KEY_URI, DataContract.Ingredient.CONTENT_URI.toString());
        String[] ingredientsProjection = {BaseColumns._ID,
                DataContract.Ingredient.INGREDIENT_ALIAS};
        b.putStringArray(KEY_PROJECTION, ingredientsProjection);
        // Ingredients, and images below, are filtered by the dish id as a bound selection argument
        // instead of a URI path.
        b.putString(KEY_SELECTION, "dishId=?");
        b.putStringArray(KEY_SELECTION_ARGS,
                new String[]{Long.toString(mDishId)});
        if (getLoaderManager().getLoader(LOADER_INGREDIENTS) != null) {
            // TODO: check uri and proveide optimistic change

            getLoaderManager().restartLoader(LOADER_INGREDIENTS, b, this);
        } else {
            getLoaderManager().initLoader(LOADER_INGREDIENTS, b, this);
        }

        b = new Bundle();
        b.putString(KEY_URI, DataContract.Image.CONTENT_URI.toString());
        String[] imagesProjection = {BaseColumns._ID,
                DataContract.Image.IMAGE_URI};
        b.putStringArray(KEY_PROJECTION, imagesProjection);
        b.putString(KEY_SELECTION, "dishId=?");
        b.putStringArray(KEY_SELECTION_ARGS,
                new String[]{Long.toString(mDishId)});
        if (getLoaderManager().getLoader(LOADER_IMAGES) != null) {
            // TODO: check uri and proveide optimistic change

            getLoaderManager().restartLoader(LOADER_IMAGES, b, this);
        } else {
            getLoaderManager().initLoader(LOADER_IMAGES, b, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        Uri uri = Uri.parse(b.getString(KEY_URI));
        String[] projection = b.getStringArray(KEY_PROJECTION);
        String selection = b.getString(KEY_SELECTION);
        String[] selectionArgs = b.getStringArray(KEY_SELECTION_ARGS);
        String sortOrder = b.getString(KEY_SORT_ORDER);
        return new CursorLoader(getActivity(), uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {

        // Moves every delivered cursor to its first row; the dish branch reads only that row, and
        // on an empty cursor the ingredient loop below does not run.
        cur.moveToFirst();
        if (loader.getId() == LOADER_DISH) {
            mCursor = cur;

            View v = getView();

            mName = (TextView) v.findViewById(R.id.dish_name);
            mDescription = (TextView) v.findViewById(R.id.dish_description);
            mDirections = (TextView) v.findViewById(R.id.dish_directions);
            mLike = (Button) v.findViewById(R.id.dish_like);

            mName.setText(cur.getString(cur
                    .getColumnIndex(DISH_NAME)));
            mDescription.setText(cur.getString(cur
                    .getColumnIndex(DISH_DESCRIPTION)));
            mDirections.setText(cur.getString(cur
                    .getColumnIndex(DISH_DIRECTIONS)));
            mLike.setOnClickListener(this);

            mVideoURL = cur.getString(cur.getColumnIndex(DISH_VIDEO));

            if (mVideoURL != null && mVideoURL.length() > 0) {
                // Exists video
                getView().findViewById(R.id.dish_video).setVisibility(
                        View.VISIBLE);
            }
        } else if (loader.getId() == LOADER_INGREDIENTS) {
            // Builds one line per ingredient row: rows "flour" and "eggs" give "• flour;\n•
            // eggs.". An empty cursor leaves the text empty, and the loop leaves the cursor after
            // its last row.
            mIngredients = (TextView) getView().findViewById(
                    R.id.dish_ingredients);
            mIngredientCursor = cur;

            if (mIngredients != null) {
                String ingredientData = "";

                while (!cur.isAfterLast()) {
                    ingredientData += INGREDIENTS_BULLET
                            + cur.getString(cur
                            .getColumnIndex(DataContract.Ingredient.INGREDIENT_ALIAS))
                            + (cur.isLast() ? "." : ";\n");
                    cur.moveToNext();
                }

                mIngredients.setText(ingredientData);
            }

        } else if (loader.getId() == LOADER_IMAGES) {
            mPager = (ViewPager) getView().findViewById(R.id.dish_images_pager);
            // Copies every image path into images in cursor order, so page i of the adapter
            // corresponds to images[i].
            images = new String[cur.getCount()];
            int imageIndex = cur.getColumnIndex(DataContract.Image.IMAGE_URI);
            cur.moveToFirst();
            for (int i = 0; i < cur.getCount(); i++) {
                images[i] = cur.getString(imageIndex);
                cur.moveToNext();
            }

            ImagePagerAdapter adapter = new ImagePagerAdapter(images, getActivity());

            // The right arrow shows only when there is a second page to move to; with zero or one
            // image it is hidden, and the left arrow keeps the state set in onViewCreated or
            // onPageSelected.
            if (adapter.getCount() > 1) {
                mArrowRight.setVisibility(View.VISIBLE);
            } else {
                mArrowRight.setVisibility(View.INVISIBLE);
            }

            // The adapter gets the pager's current width and height before it is attached.
            adapter.setPrefferedSize(mPager.getWidth(), mPager.getHeight());

            mPager.setOnPageChangeListener(this);
            mPager.setAdapter(new ResetAdapter());
            mPager.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Must be called before the view is created, because onViewCreated builds all three queries
     * from mDishId; a later call does not reload anything.
     */
    public void setDishId(long id) {
        this.mDishId = id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dish_timer:

                Intent timerIntent = new Intent(getActivity(), TimerActivity.class);
                startActivity(timerIntent);
                break;
            case R.id.dish_share:

                // When the camera permission is missing, only the request is made, with request
                // code 0; the share screen opens on a later tap once the permission is granted.
                int MY_PERMISSIONS_REQUEST_CAMERA = 0;
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    // Rewinds the dish cursor before reading the name that is passed as the share
                    // extra.
                    mCursor.moveToFirst();
                    shareIntent.putExtra(ShareActivity.EXTRA_DISH, mCursor.getString(mCursor
                            .getColumnIndex(DISH_NAME)));
                    startActivity(shareIntent);
                }


                break;
            case R.id.dish_like:

                // The like is recorded first, whether or not the share then goes ahead.
                ContentValues like = new ContentValues();
                like.put(DISH_LIKE, true);
                getActivity().getContentResolver().update(Uri.withAppendedPath(
                        DataContract.DishIngredient.CONTENT_URI, Long.toString(mDishId)),
                        like, null, null);

                // The host activity hands on its CallbackManager, so the share's outcome reaches
                // FacebookShare.
                FacebookShare shareManager = new FacebookShare(getActivity(),
                        ((CallbackManagerHost) getActivity()).getCallbackManager());

                // The dish is built from the text currently on screen, so the ingredients field
                // holds the bulleted list built in onLoadFinished and not the raw rows.
                Dish dish = new Dish();

                dish.setName(mName.getText().toString());
                dish.setDescription(mDescription.getText().toString());
                dish.setDirections(mDirections.getText().toString());
                dish.setIngridients(mIngredients.getText().toString());
                dish.setYoutubeLink(mVideoURL);

                // The image is the one on the current pager page, opened as an asset path. If
                // the dish has no image or opening fails, image stays null and is shared as null.
                Bitmap image = null;


                if (images.length > 0) {
                    // The current pager page picks the path, because images and pages share the
                    // same order.
                    String imageAdress = images[mPager.getCurrentItem()];

                    try {
                        InputStream ims = getActivity().getAssets().open(imageAdress);
                        image = BitmapFactory.decodeStream(ims);
                        ims.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }


                shareManager.shareDish(dish, image);

                break;


            case R.id.dish_grocery:
                // Nothing happens until the ingredient loader has delivered. The rewind is needed
                // because building the ingredient text left the cursor after its last row.
                if (mIngredientCursor != null) {
                    mIngredientCursor.moveToFirst();

                    // One grocery row per ingredient row: the alias as the name, checked set to 0,
                    // the dish id and the ingredient's _ID. For example, 3 ingredients insert 3
                    // rows in one bulkInsert, and then the grocery list screen opens.
                    ContentValues[] bulkInsert = new ContentValues[mIngredientCursor
                            .getCount()];

                    for (int i = 0; i < mIngredientCursor.getCount(); i++) {
                        bulkInsert[i] = new ContentValues();
                        bulkInsert[i]
                                .put(DataContract.GroceryList.GROCERY_NAME,
                                        mIngredientCursor
                                                .getString(mIngredientCursor
                                                        .getColumnIndex(DataContract.Ingredient.INGREDIENT_ALIAS)));
                        bulkInsert[i]
                                .put(DataContract.GroceryList.GROCERY_CHECKED, 0);
                        bulkInsert[i].put(
                                DataContract.GroceryList.GROCERY_DISH_ID,
                                mDishId);
                        bulkInsert[i].put(
                                DataContract.GroceryList.GROCERY_INGREDIENT_ID,
                                mIngredientCursor
                                        .getString(mIngredientCursor
                                        .getColumnIndex(BaseColumns._ID)
                        ));
                        mIngredientCursor.moveToNext();
                    }

                    getActivity()
                            .getContentResolver()
                            .bulkInsert(DataContract.GroceryList.CONTENT_URI,
                                    bulkInsert);
                    startActivity(new Intent(getActivity(),
                            GroceryListActivity.class));
                }

                break;
            case R.id.dish_video:

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mVideoURL));

                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.equals(YOUTUBE_PACKAGE_NAME)) {
                        intent.setClassName(YOUTUBE_PACKAGE_NAME, info.activityInfo.name);
                        intent.putExtra("force_fullscreen", true);

                    }
                }

                //youtube play
                String videoId = getVideoIdFromUrl(mVideoURL);

                Log.i("TAG", videoId);

                // Playback goes through YoutubeFullscreenActivity with only the id extracted from
                // mVideoURL; that id is empty when the link matches none of the recognised forms.
                Intent youtubeApiIntent = new Intent(getActivity(), YoutubeFullscreenActivity.class);
                youtubeApiIntent.putExtra(YoutubeFullscreenActivity.VIDEO_ID_EXTRA, videoId);

                startActivity(youtubeApiIntent);


                break;
            default:
                break;
        }
    }

    /**
     * Returns the text after "watch?v=", "/videos/" or "embed/" up to the first '#', '&' or '?',
     * or "" when none of these prefixes occurs; only the first match counts. For example,
     * "…watch?v=abc123&t=5" gives "abc123" and "…embed/xyz?rel=0" gives "xyz".
     */
    private static String getVideoIdFromUrl(String url) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the dish id so that onViewCreated can restore it after recreation.
        outState.putLong(KEY_DISH_ID, mDishId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once the images load, the pager holds an ImagePagerAdapter, which this cast relies on.
        // Each view below is null until its loader first delivers.
        if (mPager != null && mPager.getAdapter() != null) {
            ((ImagePagerAdapter) mPager.getAdapter()).clearAllViews();
        }
        // The three text views are found together in the dish branch, so one null check covers all
        // of them.
        if (mName != null) {
            mName.setText("");
            mDescription.setText("");
            mDirections.setText("");
        }
        if (mIngredients != null) {
            mIngredients.setText("");
        }

        // Shows the activity logos again that onViewCreated and onResume hide.
        showLogos();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With 3 pages, page 0 hides the left arrow and shows the right, page 1 shows both, and
        // page 2 shows the left and hides the right.
        if (position == 0) {
            mArrowLeft.setVisibility(View.INVISIBLE);
        } else {
            mArrowLeft.setVisibility(View.VISIBLE);
        }
        if (position == mPager.getAdapter().getCount() - 1) {
            mArrowRight.setVisibility(View.INVISIBLE);
        } else {
            mArrowRight.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The logos are hidden on every resume, not only when the view is first created.
        hideLogos();
    }

    private void showLogos() {
        setLogosVisibility(View.VISIBLE);
    }

    private void hideLogos() {
        setLogosVisibility(View.GONE);
    }

    /**
     * The two logo views must exist in the host activity's layout because they are used without a
     * null check; the two layout containers are optional and skipped when absent.
     */
    private void setLogosVisibility(int visibility) {
        getActivity().findViewById(R.id.lrtlogo).setVisibility(visibility);
        getActivity().findViewById(R.id.gustavaslogo).setVisibility(visibility);

        View lrtLogoLayout = getActivity().findViewById(R.id.lrt_logo_layout);
        View gustavasLogoLayout = getActivity().findViewById(R.id.gustavas_logo_layout);

        if (lrtLogoLayout != null) {
            lrtLogoLayout.setVisibility(visibility);
        }
        if (gustavasLogoLayout != null) {
            gustavasLogoLayout.setVisibility(visibility);
        }
    }
}
