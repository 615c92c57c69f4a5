/*
 * Loading overlay that shows a sliding strip animation and text over a background picture.
 * Background pictures are loaded through Universal Image Loader. Blurred copies are saved as PNG
 * files named from the URL and reused on later calls, and the last loaded bitmap feeds the
 * share-image getters. show and hide toggle the overlay; show's flag also decides whether the
 * strip runs and whether backgrounds are blurred. onConfiguration keeps the background view
 * rotated with the display.
 */
package com.ixdeto.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.BitmapUtils;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class LoadingView extends RelativeLayout {
	MImageView mLoading_IV;
	TextView mLoading_TV;
	TextView mDescription_TV;
	SmartImageView mLoadingBgIV;

	/**
	 * The last background bitmap delivered by a load. The share getters build their images from
	 * it, and clearImage resets it.
	 */
	private Bitmap shareBitmap;

	/**
	 * Set by each call to show. When true, the strip animates and loaded backgrounds are shown as
	 * they are; when false, the strip is hidden and the small picture is blurred before it is
	 * shown.
	 */
	private boolean useDefaultAnim = true;

	/**
	 * Set to Show by show and to Hide by hide; it is read through getState.
	 */
	VisiableState mState = VisiableState.Hide;

	private Context currentContext;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		init();
	}

	public LoadingView(Context context) {
		super(context);
		currentContext = context;
		init();
	}

	DisplayImageOptions options;

	void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.layout_loading, this, true);
		mLoading_IV = (MImageView) findViewById(R.id.loading_iv);
		mLoadingBgIV = (SmartImageView) findViewById(R.id.loading_bg);
		mLoading_TV = (TextView) findViewById(R.id.loading_tv);
		mDescription_TV = (TextView) findViewById(R.id.description_tv);

		options = new DisplayImageOptions.Builder().build();
		// Applying the current orientation at construction gives the background view the right
		// rotation before any configuration change arrives.
		onConfiguration(currentContext.getResources().getConfiguration());
	}

	/**
	 * Resolves the background in up to three steps. A blurred file already saved under bigPicUrl's
	 * key is decoded and shown at once. Otherwise smallPicUrl is displayed through ImageLoader,
	 * and when bigPicUrl differs it is fetched separately, blurred and saved, so a later call
	 * finds the file.
	 */
	public void setLoadingBg(final String bigPicUrl, final String liveId,
			final String smallPicUrl) {
		if (TextUtils.isEmpty(bigPicUrl)) {
			mLoadingBgIV.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			String screenBlurPicPath = bigPicBlurPath(currentContext,
					getKeyFromUrl(bigPicUrl));
			if (!TextUtils.isEmpty(screenBlurPicPath)) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				// A sample size of 2 halves each side, so a 1080x1920 file decodes to 540x960, a
				// quarter of the pixels.
				opt.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(screenBlurPicPath, opt);
				mLoadingBgIV.setVisibility(View.VISIBLE);
				mLoadingBgIV.setImageBitmap(bm);
				return;
			} else {
				ImageLoader.getInstance().displayImage(smallPicUrl,
						mLoadingBgIV, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								// The view stays invisible until the small picture arrives, so the
								// old image does not show in the meantime.
								mLoadingBgIV.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, final Bitmap bitmap) {
								// In default-anim mode the small picture is shown unblurred.
								// Otherwise it is blurred with radius 4 off the main thread and
								// shown only once the blur finishes.
								if (useDefaultAnim) {
									mLoadingBgIV.setImageBitmap(bitmap);
									mLoadingBgIV
											.setVisibility(View.VISIBLE);
								} else {
									new AsyncTask<Bitmap, Void, Bitmap>() {
										@Override
										protected Bitmap doInBackground(
												Bitmap... params) {
											Bitmap bm = params[0];
											Bitmap result = null;
											if (bm != null)
												result = BitmapUtils
														.fastBlur(bm, 4);
											return result;
										}

										@Override
										protected void onPostExecute(
												Bitmap result) {
											if (result != null) {
												mLoadingBgIV
														.setImageBitmap(result);
												mLoadingBgIV
														.setVisibility(View.VISIBLE);
												// The small bitmap is the big picture only when both
												// URLs match, so only then is it saved as the
												// blurred file for bigPicUrl's key.
												if (smallPicUrl
														.equals(bigPicUrl)) {
													Object[] params = {
															bitmap,
															getKeyFromUrl(bigPicUrl) };
													new SaveAsyTask(
															getContext())
															.execute(params);

												}
											}
										}
									}.execute(bitmap);
								}
								shareBitmap = bitmap;
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
				// The big picture is fetched without a target view, and its blurred copy is
				// written to disk. shareBitmap ends up holding whichever of the two loads
				// completes last.
				if (!smallPicUrl.equals(bigPicUrl)) {
					ImageLoader.getInstance().loadImage(bigPicUrl,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap bitmap) {
									Object[] params = {
											bitmap,
											getKeyFromUrl(bigPicUrl) };
									new SaveAsyTask(getContext())
											.execute(params);
									shareBitmap = bitmap;
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							});
				}
			}
		}
	}

	/**
	 * Shows bigPicUrl without blur or disk cache. When the default animation is off, the loaded
	 * bitmap is kept only for sharing and is not displayed.
	 */
	public void setLoadingBg(String bigPicUrl) {
		if(TextUtils.isEmpty(bigPicUrl)){
			mLoadingBgIV.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else{
		ImageLoader.getInstance().displayImage(bigPicUrl, mLoadingBgIV,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							final Bitmap bitmap) {
						if (useDefaultAnim) {
							mLoadingBgIV.setImageBitmap(bitmap);
						}
						shareBitmap = bitmap;
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		}
	}

	private String getKeyFromUrl(String url) {
		String key = "";
		if (url.startsWith("http://") || url.startsWith("https://")) {
			int prefix = 0;
			if (url.startsWith("http://")) {
				prefix = "http://".length();
			} else if (url.startsWith("https://")) {
				prefix = "https://".length();
			}
			key = url.substring(prefix, url.length() - 1);
		}

		return key.replace("/", "");
	}

	/**
	 * Expects params holding a Bitmap and then a String key. It blurs the bitmap with radius 4 and
	 * writes it as PNG to the same path that bigPicBlurPath checks, so the two path rules must be
	 * kept identical.
	 */
	public class SaveAsyTask extends AsyncTask<Object, Void, Bitmap> {

		private Context context;

		public SaveAsyTask(Context context) {
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bm = (Bitmap) params[0];
			String key = (String) params[1];
			Bitmap newBm = null;
			if (bm != null && !TextUtils.isEmpty(key)) {
				newBm = BitmapUtils.fastBlur(bm, 4);
				File outPicture = null;
				if (Utils.isSdcardExist()) {
					outPicture = new File(LiveConstants.rootFolder
							+ "/Pictures" + File.separator + key + "_blur.png");
				} else {
					// bigPicBlurPath builds this exact string, so any change here must be repeated
					// there.
					outPicture = new File(context
							.getDir("Pictures", Context.MODE_PRIVATE)
							.getAbsolutePath() + key + "_blur.png");
				}
				// A previous file for the same key is removed so the new blur replaces it. Write
				// failures are printed and the incomplete file is removed.
				if (outPicture.exists()) {
					outPicture.delete();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(outPicture);
					newBm.compress(
							android.graphics.Bitmap.CompressFormat.PNG, 100,
							out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.closeQuietly(out);
					outPicture.delete();
				}
			}
			return newBm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}

	}

	/**
	 * Returns the absolute path of the saved blurred file for the key. It returns an empty string
	 * when the key is empty or no file exists yet, and setLoadingBg treats that as a cache miss.
	 */
	private String bigPicBlurPath(Context context, String key) {
		String screenBlurPicPath =  "";
		if (TextUtils.isEmpty(key)) {
			return screenBlurPicPath;
		}
		File picture = null;
		if (Utils.isSdcardExist()) {
			picture = new File(LiveConstants.rootFolder + "/Pictures"
					+ File.separator + key + "_blur.png");
		} else {
			picture = new File(context.getDir("Pictures", Context.MODE_PRIVATE)
					.getAbsolutePath() + key + "_blur.png");
		}
		if (picture.exists()) {
			screenBlurPicPath = picture.getAbsolutePath();
		}
		return screenBlurPicPath;
	}

	public void clearImage() {
		mLoadingBgIV.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareBitmap = null;
	}

	/**
	 * Returns a new 80x80 scaled copy of the last loaded background, or null when none is held or
	 * it has been recycled.
	 */
	public Bitmap getShareBitmap() {
		Bitmap shareBmp = null;
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBmp = Bitmap.createScaledBitmap(shareBitmap, 80, 80, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			shareBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		return shareBmp;
	}

	/**
	 * Uses the same source bitmap and the same null rule, passing 1536 to
	 * BitmapUtils.compressImage.
	 */
	public Bitmap getWeiBoShareBitmap() {
		Bitmap shareBmp = null;
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBmp = BitmapUtils.compressImage(shareBitmap, 1536);
		}
		return shareBmp;
	}

	/**
	 * Show carries 1 and Hide carries -1 in mstate.
	 */
	public enum VisiableState {
		Show(1), Hide(-1);

		int mstate;

		VisiableState(int state) {
			mstate = state;
		}
	}

	/**
	 * The useDefaultAnim argument persists, so it also decides how background loads that finish
	 * later are displayed.
	 */
	public void show(boolean needClearImage, boolean useDefaultAnim) {
		this.useDefaultAnim = useDefaultAnim;
		if (needClearImage)
			mLoadingBgIV.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		setVisibility(View.VISIBLE);
		if (useDefaultAnim) {
			mLoading_TV.setVisibility(View.VISIBLE);
			mLoading_IV.setVisibility(View.VISIBLE);
			mLoading_IV.startAnimation();
		} else {
			mLoading_TV.setVisibility(View.GONE);
			mLoading_IV.setVisibility(View.GONE);
			mLoading_IV.stopAnimation();
		}
		mState = VisiableState.Show;
	}

	public void showDescription() {
		mDescription_TV.setVisibility(View.VISIBLE);
	}

	public void hideDescription() {
		mDescription_TV.setVisibility(View.GONE);
	}

	/**
	 * Stopping the strip ends its repeating 40 ms redraw while the overlay is hidden. INVISIBLE
	 * still keeps the overlay's layout space.
	 */
	public void hide() {
		mLoading_IV.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		setVisibility(View.INVISIBLE);
		mLoading_IV.stopAnimation();
		mState = VisiableState.Hide;
	}

	public VisiableState getState() {
		return mState;
	}

	/**
	 * In landscape, the screen size is passed to the background view and the view is rotated
	 * against the display. ROTATION_90 gives -90 degrees and ROTATION_270 gives 90, while other
	 * rotations keep the earlier value. Portrait resets the rotation to 0, and any other
	 * orientation changes nothing.
	 */
	public void onConfiguration(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLoadingBgIV.setLandSpace(true);
			int rotation = ((WindowManager) currentContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRotation();
			Display display = ((WindowManager) currentContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int screenWidth = display.getWidth();
			mLoadingBgIV.setScreenWidth(screenWidth);
			int screenHeight = display.getHeight();
			mLoadingBgIV.setScreenHeight(screenHeight);
			if (rotation == Surface.ROTATION_90) {
				mLoadingBgIV.setRotation(-90f);
			} else if (rotation == Surface.ROTATION_270) {
				mLoadingBgIV.setRotation(90f);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLoadingBgIV.setLandSpace(false);
			mLoadingBgIV.setRotation(0f);
		}
	}
}
