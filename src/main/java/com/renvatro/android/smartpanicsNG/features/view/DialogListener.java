/*
 * Lets a dialog hand back its result; PinDialog passes the accepted PIN.
 */
package com.renvatro.android.smartpanicsNG.features.view;

/** Called by a dialog when it finishes its task. */
public interface DialogListener {
    void onFinished(Object result);
}
