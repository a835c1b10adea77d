package com.zenbedex.gustavoreceptai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.internal.OpenGraphActionDialogFeature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The Facebook app on the device, as the Facebook SDK finds it: its package, its platform
 * activity and the provider that lists the protocol versions it speaks. The device is an emulator
 * running a debug build, where the SDK skips the check of the app's signature.
 */
public class FacebookApp extends ContentProvider {
    static final String PACKAGE = "com.facebook.katana";
    private static final String PROVIDER = PACKAGE + ".provider.PlatformProvider";
    private static final int[] VERSIONS = {20121101, 20130502, 20130618, 20131107, 20140204, 20140324,
            20140701, 20141001, 20141028, 20141107, 20141218};

    /**
     * Installs it while the app runs; the SDK reads the versions again, as it does when it starts,
     * so the app's own check and the SDK's both find it.
     */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("generic");
        // Nor has this emulator Google Play services, which the SDK asks for an advertising id.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK keeps the context of the sandbox's first app for good.
        FacebookSdk.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PROVIDER;
        provider.packageName = PACKAGE;
        provider.name = FacebookApp.class.getName();
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(FacebookApp.class).create(PROVIDER);

        ResolveInfo platform = new ResolveInfo();
        platform.activityInfo = new ActivityInfo();
        platform.activityInfo.packageName = PACKAGE;
        platform.activityInfo.name = PACKAGE + ".PlatformActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(PACKAGE)
                        .addCategory(Intent.CATEGORY_DEFAULT), platform);
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
        AppRunner.waitUntil(() -> DialogPresenter.canPresentNativeDialogWithFeature(OpenGraphActionDialogFeature.OG_ACTION_DIALOG));
    }

    /** What the Facebook app hands back for the story it was given; with an error when one is named. */
    static Intent answer(Intent story, String error) {
        Bundle bridge = new Bundle(story.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS"));
        Bundle posted = new Bundle();
        posted.putString("completionGesture", "post");
        if (error != null) {
            Bundle details = new Bundle();
            details.putString("error_type", error);
            bridge.putBundle("error", details);
        }
        return new Intent().putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION",
                story.getIntExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 0))
                .putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridge)
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", posted);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor versions = new MatrixCursor(new String[]{"version"});
        for (int version : VERSIONS) {
            versions.addRow(new Object[]{version});
        }
        return versions;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
