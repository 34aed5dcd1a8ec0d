/*
 * Hands every broadcast it receives to the IntentListener given at construction, dropping the
 * Context argument.
 */
package com.dalsavo.pomodorotechnique.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenFinishReceiver extends BroadcastReceiver {

    private IntentListener listener;

    /**
     * The broadcasts that arrive depend on the IntentFilter used when this receiver is registered.
     */
    public LockScreenFinishReceiver(IntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReceive(intent);
    }
}
