/*
 * Stand-in for the SmartAdServer ad view (the ad service is not rebuilt): the members that the app
 * calls. loadAd serves no ad: after the call returns, the handler hears on the main thread that
 * the load failed.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement element);
        void adLoadingFailed(Exception exception);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    public static class StateChangeEvent {
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoaderView(View loader) {
        removeAllViews();
        addView(loader);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
        loadAd(siteId, pageId, formatId, master, target, null);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler) {
        if (handler == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handler.adLoadingFailed(new Exception("No ad served"));
            }
        });
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
