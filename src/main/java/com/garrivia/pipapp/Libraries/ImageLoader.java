/*
 * Decodes a local image file on a background thread and puts the result into an ImageView. Each
 * ImageLoader starts one BitmapTask as soon as it is constructed. The task decodes the file with
 * decodeSampled and, if a target size is given, resizes it with scaleAndCrop. On the main thread
 * it sets the bitmap only if the view still exists. The url parameter is used as a file path for
 * BitmapFactory.decodeFile.
 */
package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {

	private Context context;
	private int minWidth = 100;
	private int minHeight = 100;
	private int maxHeight = 2024;
	private int maxWidth = 2024;
	private int placeholderX = 0;
	private int placeholderY = 0;
	private final String cacheFolder = ".lunecache";

	/**
	 * sampleDecode turns on subsampling to maxWidth x maxHeight. A target width or height of 0
	 * disables scaling.
	 */
	public ImageLoader(Context context, String url, ImageView view, Boolean sampleDecode, int targetWidth, int targetHeight){
		this.context = context;
		// Construction is the only trigger; the new task holds the view only weakly.
		new BitmapTask(view, sampleDecode, targetWidth, targetHeight).execute(url);
	}


	/**
	 * Picks a power-of-two divisor for decoding. For 8000x6000 with 2024x2024 the halves are
	 * 4000x3000; both exceed 2024 at factor 1, so it doubles to 2, then 2000 is not above 2024 and
	 * the image decodes at 4000x3000. A 4000x3000 image stays at 1, since half its height, 1500,
	 * is below 2024.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
									 int requiredWidth, int requiredHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > requiredHeight || width > requiredWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > requiredHeight
					&& (halfWidth / inSampleSize) > requiredWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Draws the bitmap centred on a new requiredWidth x requiredHeight canvas; height comes before
	 * width in the parameters. With fit true it scales to cover and crops the overflow. With false
	 * it scales to fit inside and leaves transparent borders: 400x200 into 100x100 gives ratios
	 * 0.25 and 0.5, takes the min 0.25, and places a 100x50 image at top 25.
	 */
	public Bitmap scaleAndCrop(Bitmap originalBitmap, int requiredHeight, int requiredWidth, Boolean fit){
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		float widthRatio = (float) requiredWidth / width;
		float heightRatio = (float) requiredHeight / height;
		float fitSize;
		if (fit)
			fitSize = Math.max(widthRatio, heightRatio);
		else
			fitSize = Math.min(widthRatio, heightRatio);

		float scaledWidth = fitSize * width;
		float scaledHeight = fitSize * height;
		float left = (requiredWidth - scaledWidth) / 2;
		float top = (requiredHeight - scaledHeight) / 2;

		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Bitmap result = Bitmap.createBitmap(requiredWidth, requiredHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(originalBitmap, null, targetRect, paint );
		return result;
	}

	public Bitmap decodeSampled(String file, Boolean autoSample){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		// Images no larger than 100 pixels in both dimensions return null and are never shown.
		if (options.outHeight > 100 || options.outWidth > 100){
			if (autoSample) {
				// Without autoSample the image is decoded at full size.
				options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = true;
			options.inMutable = true;
			return BitmapFactory.decodeFile(file, options);
		} else return null;
	}

	class BitmapTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak, so a view discarded before decoding finishes can be collected; delivery then does
		 * nothing.
		 */
		private final WeakReference<ImageView> viewRef;
		private final WeakReference<c.a.a.a.b_2> callbackRef;
		private Boolean sampleDecode = false;
		private int targetHeight = 0;
		private int targetWidth = 0;
		private float offsetX = 0;
		private float offsetY = 0;

		public BitmapTask(ImageView imageView, Boolean sampleDecode, int targetWidth, int targetHeight) {
			viewRef = new WeakReference<>(imageView);
			this.sampleDecode = sampleDecode;
			this.targetHeight = targetHeight;
			this.targetWidth = targetWidth;
			callbackRef = null;
		}

		protected Bitmap decodeInBackground(String... params) {
			String imagePath = params[0];
			Bitmap bitmap = null;
			if (bitmap == null) {
				bitmap = decodeSampled(imagePath, sampleDecode);
			}
			// Scaling runs only when both target sizes are non-zero and the decode succeeded; fit
			// false keeps the whole image inside the target.
			if (targetWidth != 0 && targetHeight != 0 && bitmap != null){
				bitmap = scaleAndCrop(bitmap, targetHeight, targetWidth, false);
			}
			return bitmap;

		}

		protected void deliverBitmap(final Bitmap bitmap) {
			// A null bitmap, from a small or unreadable file, leaves the view unchanged.
			if (viewRef != null && bitmap != null) {
				final ImageView imageView = viewRef.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			if (callbackRef != null && bitmap != null) {
				final c.a.a.a.b_2 callback = callbackRef.get();
				if (callback != null) {
					callback.a(bitmap, offsetX, offsetY, false);
				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			return decodeInBackground(params);

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			deliverBitmap(bitmap);

		}
	}




}
