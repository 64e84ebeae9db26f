/*
 * Splash screen that shows a gray progress spinner while an interstitial ad loads, then moves on
 * to MainActivity. If the ad loads, it is shown, and closing it starts MainActivity and finishes
 * the splash. If loading fails, the overlay is hidden and a background thread waits
 * SPLASH_TIME_OUT milliseconds before starting MainActivity.
 */
package com.calretor.statussaver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {
    /**
     * 3000 ms, the wait used only after an ad load fails.
     */
    private static int SPLASH_TIME_OUT = 3000;
    ProgressBar rl_progressbar;
    RelativeLayout rl;
    private InterstitialAd interstitial;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getActionBar().hide();
        rl_progressbar = (ProgressBar) findViewById(R.id.pb);
        rl = (RelativeLayout) findViewById(R.id.rl);

        // Tints the spinner with the Gray color resource.
        rl_progressbar
                .getIndeterminateDrawable()
                .setColorFilter(
                        getResources().getColor(R.color.Gray),
                        PorterDuff.Mode.SRC_IN);
        // The empty listener makes the spinner take taps that would otherwise pass to views below.
        rl_progressbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(SplashActivity.this);
        interstitial.setAdUnitId(getResources().getString(
                R.string.interstial_ad_unit_id));
        interstitial.loadAd(adRequest);

        rl_progressbar.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        // Replaces the ad created above, so only this second ad has the listener and drives
        // navigation.
        interstitial = new InterstitialAd(SplashActivity.this);
        interstitial.setAdUnitId(getResources().getString(
                R.string.interstial_ad_unit_id));
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }

            // The splash is left only when the user closes the ad.
            public void onAdClosed() {
                rl_progressbar.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                super.onAdClosed();
            }

            public void onAdFailedToLoad(int error) {
                rl_progressbar.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                // The 3-second sleep runs on its own thread so the main thread stays free;
                // startActivity and finish are called from that thread.
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(SPLASH_TIME_OUT);
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                timerThread.start();

                super.onAdFailedToLoad(error);
            }
        });
    }

    /**
     * Skips the show if the ad has not finished loading.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
