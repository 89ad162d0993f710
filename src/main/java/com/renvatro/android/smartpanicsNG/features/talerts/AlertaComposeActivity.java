/*
 * Shows the compose screen; the widget's I-am-here press opens it with EXTRA_NAME set to the
 * here_i_am text.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.app.Activity;
import android.os.Bundle;

/** The alert compose screen; its title is the alert's EXTRA_NAME. */
public class AlertaComposeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("EXTRA_NAME"));
    }
}
