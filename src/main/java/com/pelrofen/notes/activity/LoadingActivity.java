/*
 * Shows the loading layout, schedules a delayed task on each resume and cancels it on pause, so
 * the wait restarts after every return.
 */
package com.pelrofen.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelrofen.notes.R;

public class LoadingActivity extends Activity {

    /* Delay in milliseconds to show Loading page */
    private static final long LOADING = 1500;

    /* Helper for postDelayed and cancel tasks */
    private Handler handler = new Handler();

    /* Navigate to main activity after LOADING milliseconds */
    private Runnable navigateTask = new NavigateToMainTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(navigateTask, LOADING);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending task keeps it from firing while the activity is in the background.
        handler.removeCallbacks(navigateTask);
    }

    final void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing drops this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
