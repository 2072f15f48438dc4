package com.honeywell.hch.swdinstaller.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.honeywell.hch.swdinstaller.ui.MainActivity;

/**
 * Launcher screen: opens the dashboard (MainActivity) and closes itself, so Back from the
 * dashboard does not return here.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
