package com.dalsavo.pomodorotechnique.reciever;

import android.content.Intent;

/**
 * Receives each intent that a receiver built with it gets.
 */
public interface IntentListener {
    void onReceive(Intent intent);
}
