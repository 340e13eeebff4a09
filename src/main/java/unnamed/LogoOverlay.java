/*
 * Builds overlay views inside a container. One is an optional splash: a full-size logo fades in,
 * then its black layer fades out. The other is an optional small icon pinned to the bottom-left.
 * Each image is read twice from classpath resources: first to compare its MD5 hex with a fixed
 * digest for that path, then to decode it. A mismatch, a missing resource or a failed decode
 * throws. show answers that by removing every view from the container, and it still makes the
 * container visible.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class LogoOverlay {

	private static final String TAG = "m";

	/**
	 * Paths other than the two checked ones never set loadResources, so they always end in the
	 * tampered-resources exception.
	 */
	private static Bitmap loadResource(Context cx, String path) throws IOException, NoSuchAlgorithmException{
		InputStream is = cx.getClass().getResourceAsStream(path);
		if(is==null) throw new IllegalStateException("No resources found. Go to failsafe state");
		/* check if we have the correct resources loaded */
		boolean loadResources = false;
		// Computing the digest consumes this stream, which is why the bitmap is decoded from a
		// second stream opened below.
		String m = Md5Utils.computeMd5Hex(is);
		if(path.equals("/assets/evvivo_icon.png")){
			loadResources = m.equals("425bca2d3adf11226d5855cc3c32dc75");
		}else if(path.equals("/assets/sdk_logo-1.png")){
			loadResources = m.equals("78240b83324530d0da6b0db42e8bd535");
		}
		if (loadResources) {

			InputStream is2 = cx.getClass().getResourceAsStream(path);
			Bitmap result = BitmapFactory.decodeStream(is2);
			if (result==null) throw new IllegalStateException("Resources could not be loaded. Go to failsafe state");	
			is2.close();
			return result;

		}else{
			throw new IllegalStateException("Tampered resources found. Go to failsafe state");	
		}
	}

	private static ImageView createLogoView(Context cx) throws IOException, NoSuchAlgorithmException{
		ImageView v = new ImageView(cx);
		v.setImageBitmap(loadResource(cx, "/assets/sdk_logo-1.png"));
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	private static void addIcon(Context cx, FrameLayout fl) throws IOException, NoSuchAlgorithmException{
		ImageView v = new ImageView(cx);
		v.setImageBitmap(loadResource(cx, "/assets/evvivo_icon.png"));
		// A 40 by 40 dp square converted through dpToPx, placed in the bottom-left corner with
		// small dp margins.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ArchitectUtils.dpToPx(cx,40), ArchitectUtils.dpToPx(cx,40));
		p.gravity = Gravity.LEFT | Gravity.BOTTOM;
		p.bottomMargin = ArchitectUtils.dpToPx(cx,5);
		p.leftMargin = ArchitectUtils.dpToPx(cx,10);
		v.setLayoutParams(p);
		fl.addView(v);
	}

	/**
	 * The splash is added before the icon, so inside the FrameLayout the icon draws above the
	 * splash.
	 */
	public static void show(Context cx, FrameLayout container, boolean hasCompany, boolean isCustomSplashSpecified){
		try{
			if(isCustomSplashSpecified){
				showSplash(cx, container);
			}
			if(hasCompany)	addIcon(cx, container);
		}catch(Exception ignore){//if something goes wrong here just remove all overlays to switch to a failsafe state
			/* something was tampered, disable overlays */
			Log.e(TAG, "Problem loading resources. Switch to failsave state");
			// Clearing every view also drops a splash that was already added when the later icon
			// load fails.
			container.removeAllViews();
		}
		// Reached on both paths, so the container is shown even when it was emptied.
		container.setVisibility(View.VISIBLE);
	}

	private static void showSplash(final Context cx, final FrameLayout parent) throws IOException, NoSuchAlgorithmException{
		final FrameLayout splashLayout = new FrameLayout(cx);
		splashLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		splashLayout.setBackgroundColor(Color.BLACK);

		// Timing: the logo waits 1000 ms and fades in over 1000 ms. When that ends, the black
		// layer waits another 1000 ms and fades out over 1000 ms, so the splash is gone after
		// about 4 s.
		final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// GONE keeps the layer hidden once the animation ends, since an AlphaAnimation
				// without fill-after snaps back to full alpha.
				splashLayout.setVisibility(View.GONE);
			}
		});

		ImageView logoView = createLogoView(cx);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setStartOffset(1000);

		fadeIn.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				splashLayout.startAnimation(fadeOut);
			}
		});

		splashLayout.addView(logoView);
		parent.addView(splashLayout);
		// Only the fade-in is started here; its end listener chains the fade-out on the enclosing
		// layer.
		logoView.startAnimation(fadeIn);
	}

}
