/*
 * Static helpers for the AR view. They draw one line of text into a 256 by 256 ARGB texture, read
 * the architect script and asset text, and check file URLs. They also make cache subdirectories,
 * report the display's natural orientation and start VideoPlayerActivity. Only the text renderer
 * keeps state: a cached bitmap reused under a class-wide lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.video.VideoPlayerActivity;

import com.evvivo.architect.StyleOptionsFont;
import com.evvivo.architect.abstraction.video.VideoObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.nio.ByteBuffer;

public class ArchitectUtils {

	/**
	 * Soft, so the garbage collector may clear it; renderTextToBuffer then allocates a new bitmap
	 * and stores a new reference.
	 */
	private static SoftReference<Bitmap> bitmapCache = new SoftReference<Bitmap>(null);

	private static String assetsPrefix = "/assets/";

	public static int dpToPx(final Context context, final int dp) {

	float scale = context.getResources().getDisplayMetrics().density;
	// Truncates toward zero: 10 dp at density 2.625 gives 26.25, returned as 26.
	return (int) (dp * scale);
	}

	/**
	 * Returns 0 for a null font. textureBuffer must have room for the whole 256 by 256 ARGB_8888
	 * bitmap, 262144 bytes, since all of it is copied.
	 */
	public static int renderTextToBuffer(final String text, final StyleOptionsFont font, final ByteBuffer textureBuffer) {
		if (font==null) {
			return 0;
		}
		final Paint textPaint = new Paint();
		textPaint.setColor(font.getFontColor());
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(100);

		// Style 2 is italic with a left skew, 1 is bold; any other value keeps the default
		// typeface.
		switch (font.getFontStyle()) {
			case 2:{
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
				textPaint.setTextSkewX(-0.25f);
				break;
			} case 1:{
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
			}

		}

		// Scales the width measured at size 100 to 256 pixels, capped at 60: text 512 wide gives
		// 25600 / 512 = 50. Empty text measures 0, the quotient is infinite and 60 is used. The
		// loop then shrinks the size by one until the text fits.
		int fontSize = (int) Math.min(60, (256 * 100) / textPaint.measureText(text));
		int textWidth;
		while (true) {
			textPaint.setTextSize(fontSize);
			textWidth = (int) textPaint.measureText(text);
			if ((fontSize > 0) && (textWidth > 256)) {
				fontSize--;
			} else {
				break;
			}
		}

		// get bounds
		final int textHeightInclSpacing = (int) Math.ceil(-textPaint.ascent()) + (int) Math.ceil(textPaint.descent());
		// Drawing at a y equal to the rounded-up ascent puts the top of the tallest glyph at row
		// 0.
		final int textBaseline = (int) Math.ceil(-textPaint.ascent());

		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(font.getBackgroundColor());
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);

		synchronized (ArchitectUtils.class) {
			Bitmap textBitmap = bitmapCache.get();
			Canvas canvasForDrawing;
			if (textBitmap != null) {
				canvasForDrawing = new Canvas(textBitmap);

				canvasForDrawing.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			} else {
				textBitmap = Bitmap.createBitmap(256, 256,
						Bitmap.Config.ARGB_8888);
				canvasForDrawing = new Canvas(textBitmap);
				bitmapCache = new SoftReference<Bitmap>(textBitmap);
			}

			canvasForDrawing.setDensity(Bitmap.DENSITY_NONE);
			canvasForDrawing.drawRect(canvasForDrawing.getClipBounds(),
					backgroundPaint);
			canvasForDrawing.drawText(text, 0, textBaseline, textPaint);

			// Copies the whole bitmap into textureBuffer. For height 70 and width 200 the packed
			// result is 70 * 65536 + 200 = 4587720; a width that fits the 256-pixel texture stays
			// within the low 16 bits.
			textBitmap.copyPixelsToBuffer(textureBuffer);

			// text height in the upper 16 bits, text width in the lower bits
			return (textHeightInclSpacing << 16) + textWidth;
		}
	}

	public static InputStream openArchitectScript(final Context context) {
		// Looks up /assets/architect.js as a class-path resource through the context's class, not
		// through AssetManager; getResourceAsStream gives null when it is absent.
		return context.getClass().getResourceAsStream(assetsPrefix+"architect.js");
	}

	public static String readAssetText(final String fileName, final Context context) {
		// Every line is re-terminated with \n, so CRLF input comes back with \n endings and a
		// final newline is always added.
		StringBuffer buffer = new StringBuffer();
		InputStream stream = null;
		try {
			stream = context.getResources().getAssets().open(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
		} catch (IOException e) {
			// whatever was read so far is returned
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return buffer.toString();
	}

	public static boolean isLocalFileUrl(final URL url) {
		return ("file".equalsIgnoreCase(url.getProtocol()) && !hasHostName(url));
	}

	public static boolean hasHostName(final URL url) {
		String host = url.getHost();
		return host != null && !"".equals(host);
	}

	static File getBaseCacheDir(final Context context) {
		return  context.getCacheDir();
	}

	/**
	 * The sdk-core-cache subdirectory is created on first use; an exception falls back to the
	 * cache directory itself.
	 */
	public static File getCoreCacheDir(final Context context) {
		try {
			File coreCacheDir = new File ( getBaseCacheDir(context), "sdk-core-cache");
			if (!coreCacheDir.exists()){
				coreCacheDir.mkdirs();
			}
			return coreCacheDir;
		} catch (Exception e) {

		}
		return context.getCacheDir();

	}

	/**
	 * Same pattern as getCoreCacheDir, with the sdk-tmp-cache subdirectory.
	 */
	public static File getTmpCacheDir(final Context context) {
		try {
			File tmpCacheDir = new File ( getBaseCacheDir(context), "sdk-tmp-cache");
			if (!tmpCacheDir.exists()){
				tmpCacheDir.mkdirs();
			}
			return tmpCacheDir;
		} catch (Exception e) {

		}
		return context.getCacheDir();

	}

	public static boolean isLandscapeDisplay(final Context context) {
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		final DisplayMetrics dm = new DisplayMetrics();

		final int rotation = display.getRotation();
		display.getMetrics(dm);

		final boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		final boolean widebased = dm.widthPixels > dm.heightPixels;

		// XOR of rotation and current shape gives the natural orientation: a phone at ROTATION_90
		// is wide, so true ^ true gives false; a tablet at ROTATION_0 is wide, so false ^ true
		// gives true.
		return rotated ^ widebased;
	}

	public static void playVideo(final Activity activity, final VideoObject videoObject, final int playCount){
		// startActivity runs on the UI thread; playCount travels as the mediaPlayTimes extra
		// beside the fixed mediatype video.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent= new Intent(activity, VideoPlayerActivity.class);
				intent.putExtra("mediaId", videoObject.k());
				
				intent.putExtra("mediaUri", videoObject.r());
				
				intent.putExtra("mediatype", "video");
				intent.putExtra("mediaPlayTimes", playCount );
				activity.startActivity(intent);
			}
		});

	}
}
