package com.evvivo.architect;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evvivo.architect.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraPreview;
import unnamed.CameraStateListener;

/**
 * Stand-in for the AR SDK's ArchitectView. The AR engine (renderer, tracker, script runtime) is
 * not rebuilt: this view shows the loaded page in a WebView, hands the page's architect:// URLs to
 * the registered listeners instead of loading them, and drives the bundled camera session.
 */
public class ArchitectView extends FrameLayout implements CameraStateListener {

    public enum CameraFocusMode { ONCE, CONTINUOUS }

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String url);
    }

    private static final String URL_SCHEME = "architect://";

    private final List<ArchitectUrlListener> urlListeners = new ArrayList<ArchitectUrlListener>();
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final WebView webView;
    private StartupConfiguration configuration;
    private StartupConfiguration.CameraPosition currentCamera = StartupConfiguration.CameraPosition.DEFAULT;
    private boolean cameraMirroring;
    private boolean cameraOpen;
    private CameraPreview cameraPreview;

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(URL_SCHEME)) {
                    return false;
                }
                for (ArchitectUrlListener listener : urlListeners) {
                    listener.urlWasInvoked(url);
                }
                return true;
            }
        });
        addView(webView);
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListeners.add(listener);
    }

    public void onCreate(StartupConfiguration configuration) {
        this.configuration = configuration;
        currentCamera = configuration.getCameraPosition();
        cameraPreview = new CameraPreview(this, getContext());
        cameraPreview.setPlatformCamera(new PlatformCamera());
        addView(cameraPreview, 0);
    }

    public void onPostCreate() {
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    public void onResume() {
        cameraPreview.open();
    }

    public void onPause() {
        cameraPreview.onPause();
    }

    public void onDestroy() {
        cameraPreview.stop();
    }

    public void onLowMemory() {
    }

    public StartupConfiguration.CameraPosition getCurrentCamera() {
        return currentCamera;
    }

    public void setCameraPositionSimple(StartupConfiguration.CameraPosition cameraPosition) {
        currentCamera = cameraPosition;
    }

    public void setCameraMirroring(boolean mirroring) {
        cameraMirroring = mirroring;
    }

    public Iterable<Plugin> getRegisteredPlugins() {
        return plugins;
    }

    @Override
    public void onCameraOpen(Camera camera) {
        cameraOpen = true;
        cameraPreview.accepts(camera.getParameters());
    }

    @Override
    public void onCameraOpenAbort() {
        cameraOpen = false;
    }

    @Override
    public void onCameraReleased() {
        cameraOpen = false;
    }
}
