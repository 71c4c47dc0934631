/*
 * Tracks the phone's GSM signal strength as text in one shared instance. start creates that
 * instance once and spawns a thread that prepares a looper, builds a PhoneStateListener there,
 * registers it for signal-strength events and then loops. Each callback overwrites status, which
 * getStatus returns, and stopListening unregisters the listener and quits that thread's looper.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Phone state monitor which listens to signal strength changes on its own looper thread
 * and keeps a status string.
 */
public final class PhoneStateMonitor {
    private static volatile PhoneStateMonitor instance = null;
    /**
     * Keeps this initial value until the first signal callback or a setup failure overwrites it.
     */
    volatile String status = "e106";
    private volatile PhoneStateListener listener = null;
    private volatile Looper looper = null;

    /**
     * Only the first call creates the instance and thread; later calls do nothing, whatever
     * context they pass.
     */
    public static synchronized void start(final Context context) {
        if (instance == null) {
            instance = new PhoneStateMonitor();
            final Thread thread = new Thread(new Runnable() {
                public final void run() {
                    // First prepare the looper
                    Looper.prepare();
                    // The looper is prepared first because a PhoneStateListener delivers its
                    // callbacks on the looper of the thread that creates it.
                    getInstance().looper = Looper.myLooper();
                    try {

                        final PhoneStateMonitor monitor = getInstance();
                        monitor.listener = new PhoneStateListener() {

                            public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
                                // Stores the GSM reading as decimal text, so a reading of 12
                                // becomes "12".
                                monitor.status = String.valueOf(signalStrength.getGsmSignalStrength());
                            }

                        };
                        // Monitor signal strength
                        monitor.setListenFlags(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (final Throwable e) {
                        // Any exception while building or registering the listener lands here, and
                        // the thread still enters the loop.
                        getInstance().status = "e107";
                    }
                    // Run the looper
                    Looper.loop();
                }
            });
            thread.start();
        }
    }

    /**
     * Stops listening and quits the looper thread.
     *
     * @param context context used to reach the telephony service
     */
    public final void stopListening(Context context) {
        setListenFlags(context, PhoneStateListener.LISTEN_NONE);
        // Quitting makes Looper.loop return, so the monitor thread's run method ends.
        looper.quit();
    }

    private void setListenFlags(final Context context, final int flags) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        tm.listen(listener, flags);
    }

    public static PhoneStateMonitor getInstance() {
        return instance;
    }

    public final String getStatus() {
        return status;
    }
}
