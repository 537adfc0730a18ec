/*
 * Launch screen: onCreate asks AdManager for the "splash" strategy and, when it is to be shown,
 * puts a banner into the splash container, then starts a three-second skip counter. Both the
 * counter's timeout and its stop run leave on the UI thread, and tapping the counter cancels it.
 * leave acts only once, opens MainActivity unless the screen was launched with the resume action,
 * and finishes. onDestroy detaches the counter's listener, cancels it and releases the ad.
 */
package com.lordavia.musictracker.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.whitenoise.R;

/**
 * The launcher: shows the "splash" ad slot under a skip countdown, then opens the main screen. As
 * the resume splash (MVT_ACTION_RESUME_SPLASH_SHOW) it returns to the screen it came over instead.
 */
public class SplashActivity extends AppCompatActivity {
    public static final String ACTION_RESUME_SPLASH = "MVT_ACTION_RESUME_SPLASH_SHOW";
    private static final long SPLASH_MILLIS = 3000L;

    private AdBanner splashAd;
    private SkipCounterView counterView;
    private boolean done;
    private final Runnable leaveTask = new Runnable() {
        @Override
        public void run() {
            leave();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("splash");
        if (strategy != null && strategy.isShow()) {
            splashAd = AdBannerFactory.create(strategy);
            splashAd.showInto(findViewById(R.id.splash_container));
        }
        counterView = findViewById(R.id.skip_counter);
        counterView.setDuration(SPLASH_MILLIS);
        counterView.setOnTimeOutListener(new SkipCounterView.TimeoutListener() {
            @Override
            public void onTimeout() {
                // runOnUiThread runs leave at once when already on the UI thread and posts it
                // otherwise.
                runOnUiThread(leaveTask);
            }

            @Override
            public void onStop() {
                runOnUiThread(leaveTask);
            }
        });
        counterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counterView.cancel();
            }
        });
        counterView.start();
    }

    private void leave() {
        // The done flag keeps a timeout and a stop that both fire from opening the main screen
        // twice.
        if (done || isFinishing()) return;
        done = true;
        // As the resume splash it only finishes, which returns to the screen it was shown over.
        if (!ACTION_RESUME_SPLASH.equals(getIntent().getAction())) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before cancel so that no callback from cancelling can reach
        // leave during teardown.
        counterView.setOnTimeOutListener(null);
        counterView.cancel();
        if (splashAd != null) {
            splashAd.release();
        }
        super.onDestroy();
    }
}
