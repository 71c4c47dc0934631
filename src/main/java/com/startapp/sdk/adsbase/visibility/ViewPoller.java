package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Polls the visibility of a view on the main thread and reports it to a listener.
 */
public final class ViewPoller {

    /**
     * How often to poll view for visibility
     */
    private static final int POLLING_INTERVAL = 100;

    /**
     * Held weakly so the poller does not keep the view alive.
     */
    private final WeakReference<View> viewRef;
    private final int threshold;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewPoller(View view, int threshold, Listener listener) {
        this.viewRef = new WeakReference<>(view);
        this.threshold = threshold;
        // Polling starts here, with the first check 100 ms after construction; there is no
        // separate start call.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.onUpdate(ViewVisibility.isVisible(viewRef.get(), threshold))) {
                    // Reschedules only when the listener returns true, so at most one poll is
                    // pending at a time.
                    handler.postDelayed(this, POLLING_INTERVAL);
                }
            }
        }, POLLING_INTERVAL);
    }

    public final void stop() {
        // A null token clears every pending poll on this poller's own handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    public interface Listener {

        /**
         * @return <code>true</code> to continue polling, <code>false</code> to stop
         */
        boolean onUpdate(boolean visible);
    }
}
