/*
 * Builds its form in code: a numeric password field above an OK button, stacked vertically. On
 * each OK click the entry is compared with the stored PIN, which is read again at that moment.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Asks for the stored PIN. Only the right PIN calls the listener and closes the dialog; any other
 * entry shows an error and the dialog stays.
 */
public class PinDialog extends Dialog {

    public PinDialog(Context context, final DialogListener listener) {
        super(context);
        setTitle(R.string.enter_pin);
        final EditText pinText = new EditText(context);
        // Masks the digits and brings up a numeric keyboard.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pin = pinText.getText().toString();
                // The stored PIN is read on every click, so a PIN changed while the dialog is open
                // takes effect; with no stored PIN, no entry matches.
                if (pin.equals(RenvaTroApplication.getAppGlobalData().getPin())) {
                    // The listener runs before dismiss, and it must not be null, since a right PIN
                    // calls it.
                    listener.onFinished(pin);
                    dismiss();
                } else {
                    pinText.setError(getContext().getString(R.string.wrong_pin));
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The field is added first and the button second, and the tests reach them by these child
        // indexes.
        layout.addView(pinText);
        layout.addView(okButton);
        setContentView(layout);
    }
}
