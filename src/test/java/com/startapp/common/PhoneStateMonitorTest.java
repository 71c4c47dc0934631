/*
 * Checks the PhoneStateMonitor singleton against Robolectric's shadow TelephonyManager by feeding
 * it GSM signal strengths and reading the status strings it reports. Each test clears the
 * singleton, starts it and waits for setup to settle, then changes the signal and asserts the
 * status, including after a second start, a failed setup and stopListening.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void resetInstance() throws Exception {
        // Clearing the private static instance by reflection keeps one test's started monitor from
        // carrying into the next, since a later start does not replace an existing instance.
        final java.lang.reflect.Field instance = PhoneStateMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The shadow lets the tests push signal strengths and see whether a listener was
        // registered.
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void signal(final int rssi) {
        // A single GSM cell carries the RSSI; the shadow delivers the new strength to any
        // registered listener.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
    }

    private PhoneStateMonitor startAndWait(final Context startContext) throws InterruptedException {
        PhoneStateMonitor.start(startContext);
        // Waits up to 500 x 10 ms, about five seconds, because registration may finish later; a
        // failed setup moves the status off "e106" and ends the wait early.
        for (int i = 0; i < 500 && telephony.getListener() == null
                && PhoneStateMonitor.getInstance().getStatus().equals("e106"); i++) {
            Thread.sleep(10);
        }
        return PhoneStateMonitor.getInstance();
    }

    @Test
    public void statusFollowsSignalStrengthAndFirstStartWins() throws Exception {
        final PhoneStateMonitor monitor = startAndWait(context);
        assertEquals("e106", monitor.getStatus());
        signal(-73);
        assertEquals("20", monitor.getStatus());
        // A second start with a different context must keep the first instance, and that instance
        // still tracks later signals (-93 gives "10").
        PhoneStateMonitor.start(new ContextWrapper(context));
        assertSame(monitor, PhoneStateMonitor.getInstance());
        signal(-93);
        assertEquals("10", monitor.getStatus());
    }

    @Test
    public void statusTellsSetupFailure() throws Exception {
        // Returning null for every system service drives the monitor down its setup failure path.
        final PhoneStateMonitor monitor = startAndWait(new ContextWrapper(context) {
            @Override
            public Object getSystemService(final String name) {
                return null;
            }
        });
        assertEquals("e107", monitor.getStatus());
    }

    @Test
    public void stopListeningKeepsStatus() throws Exception {
        final PhoneStateMonitor monitor = startAndWait(context);
        signal(-73);
        // After this, signal changes must not reach the monitor, so the status stays at the -73
        // value.
        monitor.stopListening(context);
        signal(-93);
        assertEquals("20", monitor.getStatus());
    }
}
