package com.zenbedex.gustavoreceptai;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.zenbedex.gustavoreceptai.utils.BitmapEditUtils;
import com.zenbedex.gustavoreceptai.widget.StyledToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Activity which takes a picture of the dish and shares it with Facebook or email
 */
public class ShareActivity extends FragmentActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.ShutterCallback, FacebookCallback<Sharer.Result> {

	/**
	 * Dish name passed by the caller. It becomes the Open Graph title and the image file name
	 * prefix. Both share paths call getIntent().getExtras() without a null check, so the launching
	 * intent must carry extras.
	 */
	public static final String EXTRA_DISH = "extraDish";

	private ShareDialog shareDialog;
	private CallbackManager callbackManager;

	/**
	 * Log tag
	 */
	private static final String TAG = ShareActivity.class.getSimpleName();
	/**
	 * Maximum length of the saved image file name prefix
	 */
	private static final int FILENAME_PREFIX_MAX_LENGTH = 50;

	/**
	 * Directory where photos are stored
	 */
	private File mCacheDir;

	/**
	 * Camera, Facebook and email buttons
	 */
	private Button mCameraButton, mFbButton, mEmailButton;

	/**
	 * Progress bar is shown for all asynchronous tasks (except local camera shutter)
	 */
	private ProgressBar mProgress;
	/**
	 * Image view is used to show the captured image
	 */
	private ImageView mImageView;
	/**
	 * Button clicked when there is no picture taken, and user tries to share
	 */
	private View mPendingButton;

	/**
	 * The shared bitmap
	 */
	private Bitmap mBitmap;

	/**
	 * Sample size used when decoding the captured picture. Default value is 1, meaning no downscaling.
	 */
	private int mDownscale = 1;

	/**
	 * Captured images larger than this in either dimension are scaled down to fit it.
	 */
	private static final int MAX_OPENGL_RENDERER_DIMENSION = 4096;

	/**
	 * Temporary image files older than this duration are deleted.
	 */
	private static final int TEMP_FILE_STORAGE_DURATION = 1000 * 60 * 60 * 24;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareDialog = new ShareDialog(this);
		callbackManager = CallbackManager.Factory.create();

		// Share results reach this activity only because onActivityResult forwards them to
		// callbackManager.
		shareDialog.registerCallback(callbackManager, this);

		setContentView(R.layout.activity_share_surface);

		mCameraButton = (Button) findViewById(R.id.share_camera);
		mCameraButton.setOnClickListener(this);

		mFbButton = (Button) findViewById(R.id.share_facebook);
		mFbButton.setOnClickListener(this);

		mEmailButton = (Button) findViewById(R.id.share_mail);
		mEmailButton.setOnClickListener(this);

		mProgress = (ProgressBar) findViewById(R.id.share_progress);
		mImageView = (ImageView) findViewById(R.id.share_image);
		mImageView.setVisibility(View.GONE);

		// Old images are cleared only in the app's own external cache directory, never in the
		// shared DCIM directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCacheDir = this.getExternalCacheDir();
			if (mCacheDir != null) {
				clearTemporaryImages();
			}
		} else {
			// If Android is older, then save photos into one directory only
			mCacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}

		if (mCacheDir == null) {
			StyledToast.makeText(this, R.string.toast_failed_to_find_directory, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Log.d(TAG, "Directory: " + mCacheDir.getAbsolutePath());
		}

	}

	@Override
	@TargetApi(9)
	protected void onStart() {
		super.onStart();
		// BEGIN finds optimal resolution
		try {
			// If the permission is missing, this only requests it and opens no camera. The null
			// check below then ends the activity, so the user must return after granting it.
			int MY_PERMISSIONS_REQUEST_CAMERA = 0;
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CAMERA);
			}
			else {
				mCamera = Camera.open();
			}


			// Camera.open() also returns null when the device has no back-facing camera. Throwing
			// here sends both cases to the same toast-and-finish path.
			if (mCamera == null) {
				throw new NullPointerException("Camera is null");
			}
		} catch(NullPointerException ex) {
			ex.printStackTrace(System.err);
			StyledToast.makeText(this, R.string.toast_no_camera, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.share_preview);
		mSurfaceView.setOnClickListener(this);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Display display = getWindowManager().getDefaultDisplay();
		Point screen = new Point();
		screen.x = display.getWidth();
		screen.y = display.getHeight();

		Camera.Size screenSize;

		// Camera sizes are landscape, so the longer screen side is used as the width. For example,
		// a 720x1280 portrait screen becomes 1280x720.
		if (screen.x > screen.y) {
			screenSize = mCamera.new Size(screen.x, screen.y);
		} else {
			screenSize = mCamera.new Size(screen.y, screen.x);
		}

		Camera.Parameters params = mCamera.getParameters();

		Camera.Size size = getOptimalSize(screenSize, params.getSupportedPreviewSizes());

		params.setPreviewSize(size.width, size.height);

		// picture size is requested at 3 times the screen size
		screenSize.width *= 3;
		screenSize.height *= 3;

		size = getOptimalSize(screenSize, params.getSupportedPictureSizes());

		params.setPictureSize(size.width, size.height);

		// Integer division against the already tripled width. For example, 4160/3840 gives 1, and
		// a picture narrower than the request gives 0. BitmapFactory treats any inSampleSize of 1
		// or less as 1.
		mDownscale = size.width / screenSize.width;

		mCamera.setParameters(params);
		// END finds optimal resolution

		// maybe unnecessary
		mProgress.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
		// Any earlier capture is dropped, so the activity always restarts in preview state.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// surfaceDestroyed may already have released and nulled mCamera. The empty catch absorbs
		// what the second release throws.
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		} catch(Exception ex) {

		}
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
			case R.id.share_camera:
				// The first press captures. A press while a picture is shown discards it and
				// resumes preview. The JPEG result arrives in onPictureTaken; no raw callback is
				// requested.
				if (mBitmap == null) {
					setButtonsEnabled(false);
					mProgress.setVisibility(View.VISIBLE);
					mCamera.takePicture(this, null, this);
				} else {
					mBitmap.recycle();
					mBitmap = null;
					mImageView.setVisibility(View.GONE);
					mImageView.setImageDrawable(null);
					mCamera.startPreview();
				}
				updateShareButtonsVisibility();
				break;
			case R.id.share_facebook:
				if (mBitmap != null) {
					setButtonsEnabled(false);
					publishToFacebook();
				} else {
					// No picture yet, so remember the button and capture. onPostExecute clicks it
					// again once mBitmap exists.
					this.mPendingButton = v;
					mCameraButton.performClick();
				}
				break;
			case R.id.share_mail:
				if (mBitmap != null) {
					setButtonsEnabled(false);
					mProgress.setVisibility(View.VISIBLE);
					// An empty mailto recipient limits the chooser to email apps.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
					File file = storeImageOnDisk();
					if (file != null) {
						emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(Intent
								.createChooser(emailIntent, getResources().getString(R.string.intent_chooser_email)));
					}
					// The progress bar stays visible here; onPause hides it once the chooser
					// covers the activity.
					setButtonsEnabled(true);
				} else {
					this.mPendingButton = v;
					mCameraButton.performClick();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes mBitmap as a quality-100 JPEG into mCacheDir. On IOException it shows a toast and
	 * returns null. A dish name over 50 characters is cut at its last space within the first 50.
	 * For example, a 60-character name with a space at index 42 keeps 42 characters, and one with
	 * no space is cut at 50. createTempFile throws IllegalArgumentException for prefixes shorter
	 * than three characters, which takes the same toast.
	 */
	private File storeImageOnDisk() {
		final String dishName = getIntent().getExtras().getString(EXTRA_DISH);
		String filename;
		if (dishName == null) {
			filename = "gustavo_receptai";
		} else {
			if (dishName.length() > FILENAME_PREFIX_MAX_LENGTH) {
				int prefixEnd = dishName.lastIndexOf(' ', FILENAME_PREFIX_MAX_LENGTH);
				if (prefixEnd == -1) {
					prefixEnd = FILENAME_PREFIX_MAX_LENGTH;
				}
				filename = dishName.substring(0, prefixEnd);
			} else {
				filename = dishName;
			}
		}
		File file;
		try {
			file = File.createTempFile(filename, ".jpg", mCacheDir);
			FileOutputStream stream = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
		} catch(IOException | IllegalArgumentException e) {
			StyledToast.makeText(this, R.string.toast_failed_to_save_image, Toast.LENGTH_LONG).show();
			file = null;
		}
		return file;
	}

	/**
	 * Deletes files in mCacheDir modified more than 24 hours (86,400,000 ms) ago.
	 */
	private void clearTemporaryImages() {
		final long timeOldest = System.currentTimeMillis() - TEMP_FILE_STORAGE_DURATION;
		if (mCacheDir.listFiles() != null) {
			for (File file : mCacheDir.listFiles()) {
				if (file.lastModified() < timeOldest) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns a new Size, not an element of the list. The sentinel 100000x1 has aspect 100000, so
	 * any real size beats it; an empty list returns the sentinel itself. A size is considered only
	 * if its aspect is at least as close to the request. It then replaces the current size if the
	 * aspects differ by at least 0.1, or if its width is nearer the requested width. For a
	 * 1280x720 request, a 1280x720 listed after 1920x1080 has an equal aspect and a nearer width,
	 * so it wins. Requires mCamera to be non-null.
	 */
	private Camera.Size getOptimalSize(final Camera.Size requestSize, final List<Camera.Size> availableSizes) {
		double requestAspect = (double) requestSize.width / (double) requestSize.height;

		final Camera.Size resultSize;
		// initially set size to be very large
		resultSize = mCamera.new Size(100000, 1);
		double resultAspect = (double) resultSize.width / (double) resultSize.height;

		for (Camera.Size s : availableSizes) {
			double currentAspect = (double) s.width / (double) s.height;
			if (Math.abs(requestAspect - currentAspect) <= Math.abs(requestAspect - resultAspect)) {
				if (Math.abs(currentAspect - resultAspect) >= 0.1) {
					resultSize.width = s.width;
					resultSize.height = s.height;
					resultAspect = currentAspect;
				}
				if (Math.abs(requestSize.width - s.width) < Math.abs(requestSize.width - resultSize.width)) {
					resultSize.width = s.width;
					resultSize.height = s.height;
					resultAspect = currentAspect;
				}
			}
		}

		return resultSize;
	}

	/**
	 * Sharing needs the native Facebook app and a connected default network. Otherwise it shows a
	 * toast and re-enables the buttons. On success, the callbacks below hide the progress bar.
	 */
	private void publishToFacebook() {
		if (!facebookAppInstalled()) {
			StyledToast.makeText(this, R.string.toast_no_facebook_app, Toast.LENGTH_LONG).show();
			setButtonsEnabled(true);
		} else if (!connectedToInternet()) {
			StyledToast.makeText(this, R.string.toast_no_internet, Toast.LENGTH_LONG).show();
			setButtonsEnabled(true);
		} else {

			mProgress.setVisibility(View.VISIBLE);

			final String title = this.getIntent().getExtras().getString(EXTRA_DISH);

			final SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(mBitmap).build();

			final ShareOpenGraphObject shareFinishedDishObject = new ShareOpenGraphObject.Builder()
					.putString("og:type", FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT).putString("og:title", title)
					.putPhoto("og:image", sharePhoto).build();

			final ShareOpenGraphAction shareFinishedDishAction = new ShareOpenGraphAction.Builder()
					.setActionType(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_ACTION)
					.putObject(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT, shareFinishedDishObject).build();

			// The preview property name must equal the key the object is stored under in the
			// action.
			final ShareOpenGraphContent shareFinishedDishContent = new ShareOpenGraphContent.Builder()
					.setPreviewPropertyName(FACEBOOK_NAMESPACE + ":" + COOK_A_DISH_OBJECT)
					.setAction(shareFinishedDishAction).build();

			shareDialog.show(shareFinishedDishContent);
		}
	}

	private static final String FACEBOOK_NAMESPACE = "gustavoreceptai";
	private static final String COOK_A_DISH_ACTION = "cook";
	private static final String COOK_A_DISH_OBJECT = "dish";

	private boolean connectedToInternet() {
		// A default network must exist and be connected.
		NetworkInfo activeNetwork = ((ConnectivityManager) (getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	private boolean facebookAppInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void setButtonsEnabled(boolean isEnabled) {
		mCameraButton.setEnabled(isEnabled);
		mFbButton.setEnabled(isEnabled);
		mEmailButton.setEnabled(isEnabled);
	}

	/* Callbacks for {@link FacebookCallback}: */

	@Override
	public void onSuccess(Sharer.Result result) {
		StyledToast.makeText(this, R.string.toast_shared_to_facebook, Toast.LENGTH_LONG).show();
		mProgress.setVisibility(View.GONE);
		setButtonsEnabled(true);
	}

	@Override
	public void onCancel() {
		mProgress.setVisibility(View.GONE);
		setButtonsEnabled(true);
	}

	@Override
	public void onError(FacebookException fe) {
		Log.e(TAG, "Exception occurred when sharing to Facebook", fe);
		StyledToast.makeText(this, R.string.toast_failed_to_share, Toast.LENGTH_LONG).show();
		mProgress.setVisibility(View.GONE);
		setButtonsEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mProgress.setVisibility(View.GONE);
	}

	/* Callbacks for {@link SurfaceHolder.Callback}: */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch(IOException ex) {
			Log.e(TAG, "Exception occurred while starting camera preview", ex);
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		// Preview must be stopped before the display is reset. Failures, such as preview not
		// running, are ignored.
		if (mHolder.getSurface() == null) {
			return;
		}

		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch(Exception ex) {
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		} catch(Exception ex) {
		}
	}

	/* End callbacks for {@link SurfaceHolder.Callback} */

	/* Callbacks for {@link ShutterCallback} */
	@Override
	public void onShutter() {
	}

	/* End callbacks for {@link ShutterCallback} */

	/* Callback for {@link PictureCallback} */
	@Override
	public void onPictureTaken(final byte[] data, final Camera camera) {
		// Until onPostExecute replaces it, mBitmap refers to the recycled bitmap.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		new AsyncTask<byte[], Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(byte[]... params) {
				final BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = mDownscale;
				Bitmap bitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length, opts);
				int bitmapHeight = bitmap.getHeight();
				int bitmapWidth = bitmap.getWidth();
				// Keeps the aspect ratio and caps the longer side. For example, 5000x3000 gives
				// ratios 0.8192 and 1.365; the smaller one yields 4096x2457.
				if (bitmapHeight > MAX_OPENGL_RENDERER_DIMENSION || bitmapWidth > MAX_OPENGL_RENDERER_DIMENSION) {
					float heightScaleRatio = (float) MAX_OPENGL_RENDERER_DIMENSION / bitmapHeight;
					float widthScaleRatio = (float) MAX_OPENGL_RENDERER_DIMENSION / bitmapWidth;

					// choose the smallest ratio and scale by that ratio
					float scaleRatio = widthScaleRatio < heightScaleRatio ? widthScaleRatio : heightScaleRatio;

					bitmapHeight = (int) (bitmapHeight * scaleRatio);
					bitmapWidth = (int) (bitmapWidth * scaleRatio);

					bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
				}

				// Mirroring depends on camera id 0, whatever camera was opened.
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// TODO: make camera selectable
				Camera.getCameraInfo(0, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					Matrix matrix = new Matrix();
					matrix.preScale(-1, 1);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				}
				// The watermark is added after mirroring, so it is never flipped.
				return BitmapEditUtils.addWatermark(ShareActivity.this, bitmap);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				mBitmap = result;
				mImageView.setImageBitmap(result);
				mImageView.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);

				// Preview stops so the captured image stays on screen. The camera button restarts
				// it. Once the screen is left, the camera is already released and null.
				if (mCamera != null) {
					mCamera.stopPreview();
				}
				setButtonsEnabled(true);
				updateShareButtonsVisibility();

				// Replays a share that was requested before a picture existed. That path does not
				// set mPendingButton again, so clearing it afterwards is final.
				if (mPendingButton != null) {
					mPendingButton.performClick();
					mPendingButton = null;
				}
			}
		}.execute(data);
	}

	/* End callback for {@link PictureCallback} */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateShareButtonsVisibility();
	}

	/**
	 * These buttons are hidden initially (until photo is taken) and displayed only in photo taken state
	 */
	private void updateShareButtonsVisibility() {
		// Share buttons follow the image view, so they are visible only while a captured picture
		// is shown.
		final int visibility = mImageView.getVisibility();
		mFbButton.setVisibility(visibility);
		mEmailButton.setVisibility(visibility);
	}

}
