/*
 * Shares a dish to Facebook as an Open Graph cook action through the SDK's ShareDialog and reports
 * the outcome with styled toasts. shareDish first checks that the Facebook app is installed and
 * then that a network is connected, showing a toast and stopping at the first check that fails.
 * Otherwise it builds an object describing the dish, wraps it in an action, wraps that in share
 * content and shows the dialog. The outcome arrives later through this class's callback methods,
 * which the constructor registers with the given CallbackManager.
 */
package com.zenbedex.gustavoreceptai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.domain.Dish;
import com.zenbedex.gustavoreceptai.widget.StyledToast;

public class FacebookShare implements FacebookCallback<Sharer.Result> {
    private static final String TAG = FacebookShare.class.getSimpleName();

    private static final String FACEBOOK_NAMESPACE = "gustavoreceptai";
    private static final String COOK_A_DISH_ACTION = "cook";
    private static final String COOK_A_DISH_OBJECT = "dish";

    private final Activity context;
    private ShareDialog shareDialog;

    public FacebookShare(Activity context, CallbackManager callbackManager) {
        this.context = context;
        // The dialog is created once per instance and bound to the activity, and every shareDish
        // call on this instance reuses it.
        this.shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, this);
    }

    public void shareDish(Dish dish, Bitmap image) {
        if (!facebookAppInstalled()) {
            StyledToast.makeText(context, R.string.toast_no_facebook_app, Toast.LENGTH_LONG).show();
        } else if (!connectedToInternet()) {
            StyledToast.makeText(context, R.string.toast_no_internet, Toast.LENGTH_LONG).show();
        } else {
            // Types and property names take the form namespace:name, so og:type reads
            // gustavoreceptai:dish. The description joins the dish description, ingredients and
            // directions with single newlines.
            ShareOpenGraphObject.Builder shareDishToCookObjectBuilder = new ShareOpenGraphObject.Builder()
                    .putString("og:type", FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT)
                    .putString("og:description", dish.getDescription() + "\n" + dish.getIngridients() + "\n" + dish.getDirections())
                    .putString("og:url", dish.getYoutubeLink())
                    .putString("og:title", dish.getName());
            // A dish without an image is shared without one.
            if (image != null) {
                shareDishToCookObjectBuilder.putPhoto("og:image", new SharePhoto.Builder().setBitmap(image).build());
            }
            ShareOpenGraphObject shareDishToCookObject = shareDishToCookObjectBuilder.build();

            // The object is stored under the same namespace:dish name that is later passed to
            // setPreviewPropertyName.
            ShareOpenGraphAction shareDishToCookAction = new ShareOpenGraphAction.Builder()
                    .setActionType(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_ACTION)
                    .putObject(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT, shareDishToCookObject)
                    .putInt("og:expires_in", 3600) // shared dishes expire after 1 hour
                    .build();

            // The preview property name tells the dialog which of the action's properties to
            // preview, here the dish object put on the action above.
            ShareOpenGraphContent shareFinishedDishContent = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT)
                    .setAction(shareDishToCookAction)
                    .build();

            shareDialog.show(shareFinishedDishContent);
        }
    }

    private boolean connectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection; a network that is present must also report
        // isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private boolean facebookAppInstalled() {
        final PackageManager packageManager = context.getPackageManager();

        try {
            // Only whether the package is found matters. getPackageInfo throws
            // NameNotFoundException when the package is not installed, and that maps to false.
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getDescriptionString(Dish dish) {
        String s = dish.getName().toUpperCase();
        s += "\n\n" + dish.getYoutubeLink();
        s += "\n\n" + dish.getDescription();
        s += "\n\n" + dish.getIngridients();
        s += "\n\n" + dish.getDirections();
        return s;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        StyledToast.makeText(context, R.string.toast_shared_to_facebook, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException fe) {
        // Errors are logged with the exception and also shown to the user as a toast, while a
        // cancelled share shows nothing.
        Log.e(TAG, "Exception occurred when sharing to Facebook", fe);
        StyledToast.makeText(context, R.string.toast_failed_to_share, Toast.LENGTH_LONG).show();
    }
}
