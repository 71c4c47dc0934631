/*
 * Drives ViewPoller on Robolectric's paused main looper, advancing the clock to check when it
 * calls its listener and with what visibility. The listener's return value decides whether polling
 * continues, and stop must prevent any further call.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPollerTest {
    private final List<Boolean> reports = new ArrayList<>();
    private final FrameLayout root = new FrameLayout(Robolectric.setupActivity(Activity.class));

    /**
     * Idling with zero time runs pending layout so the 100x100 view has its size and position
     * before polling starts.
     */
    private View addView(final float x) {
        ((Activity) root.getContext()).setContentView(root);
        final View view = new View(root.getContext());
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        view.setX(x);
        idle(0);
        return view;
    }

    private ViewPoller poll(final View view, final int threshold, final int checks) {
        // List.add always returns true, so the listener keeps polling only while fewer than checks
        // reports have been recorded.
        return new ViewPoller(view, threshold, visible -> reports.add(visible) && reports.size() < checks);
    }

    private void idle(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pollsEvery100msUntilListenerStops() {
        poll(addView(0), 100, 2);
        idle(99);
        assertEquals(List.of(), reports);
        // The first check lands exactly at 100 ms, not at 99.
        idle(1);
        assertEquals(List.of(true), reports);
        // The second report makes the listener return false, so a further 1000 ms adds nothing.
        idle(1000);
        assertEquals(List.of(true, true), reports);
    }

    @Test
    public void hiddenGoneOrMostlyOffScreenViewsAreNotVisible() {
        final View hidden = addView(0);
        hidden.setVisibility(View.INVISIBLE);
        // Threshold 0 still gives false, because an invisible view fails isShown.
        poll(hidden, 0, 1);
        poll(null, 0, 1);
        // Only 40 of the view's 100 px stay inside the root, so 40 percent is on screen: false at
        // threshold 50, true at 40.
        final View offScreen = addView(root.getWidth() - 40);
        poll(offScreen, 50, 1);
        poll(offScreen, 40, 1);
        idle(100);
        assertEquals(List.of(false, false, false, true), reports);
    }

    @Test
    public void stopEndsReports() {
        poll(addView(0), 100, 10).stop();
        idle(1000);
        assertEquals(List.of(), reports);
    }
}
