/*
 * Forwards straight to HomeActivity and finishes, so it never stays on the back stack.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

/** The launcher: it opens the home screen and closes. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming intent's extras are not copied, so the alarm reaches HomeActivity through a
        // later broadcast.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
