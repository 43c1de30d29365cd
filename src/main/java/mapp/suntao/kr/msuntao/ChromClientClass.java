/*
 * Shows a web page's full-screen custom view by wrapping it in a black holder that swallows
 * touches and adding that holder to the activity's decor view, then takes it down on hide. The
 * fields customView, fullScreenHolder and customViewCallback are set together in onShowCustomView
 * and cleared in onHideCustomView, so a hide with nothing shown does nothing.
 */
package mapp.suntao.kr.msuntao;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class ChromClientClass  extends WebChromClientClass {
    static final String TAG = "ChromClientClass";
    private Activity activity                = null;
    private FullScreenHolder fullScreenHolder;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int orientation;

    public ChromClientClass(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Log.d(TAG, "==============>>>> onShowCustomView");
    
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only one custom view is shown at a time: a second request is refused by telling its
            // callback at once that it is hidden.
            if (this.customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The requested orientation is saved here so onHideCustomView can restore it.
            this.orientation = activity.getRequestedOrientation();
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            this.fullScreenHolder = new FullScreenHolder(this.activity);
            // An index of -1 appends, so the holder lands above the decor view's existing
            // children.
            this.fullScreenHolder.addView(view, -1);
            decor.addView(this.fullScreenHolder, -1);
            this.customView = view;
            this.customViewCallback = callback;
            activity.setRequestedOrientation(orientation);
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (this.customView != null) {
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(this.fullScreenHolder);
            this.fullScreenHolder = null;
            this.customView = null;
            // The callback saved at show time is told only after the holder has left the decor
            // view.
            this.customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(orientation);
        }
    }


    static class FullScreenHolder extends FrameLayout {

        /**
         * <p>생성자</p>
         *
         * @param ctx
         */
        public FullScreenHolder(Context ctx) {
            super(ctx);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
            } else {
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }
        }

        /**
         * Consuming every touch stops taps on the full-screen view from reaching the page
         * underneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
