/*
 * Sorts power broadcasts by action into three listener callbacks. register replaces any earlier
 * listener, and nothing is forwarded while none is set.
 */
package com.belvilio.kai.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards battery low/okay broadcasts and every other power change (power save mode, charger
 * connected) to its listener.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    public interface PowerStateListener {
        void onLowBatteryState(Intent intent);

        void onOkayBatteryState(Intent intent);

        void onPowerStateChange(Intent intent);
    }

    private PowerStateListener listener;

    public void register(PowerStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            listener.onLowBatteryState(intent);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            listener.onOkayBatteryState(intent);
        } else {
            // The catch-all branch: any action other than the two battery ones lands here,
            // including actions this receiver was never meant to get.
            listener.onPowerStateChange(intent);
        }
    }
}
