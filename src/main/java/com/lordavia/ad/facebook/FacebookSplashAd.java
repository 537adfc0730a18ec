/*
 * Splash ad that shows a Facebook native ad in a splash layout and adds a skip countdown around
 * it. show builds a FacebookNativeAd and copies this splash's theme, logger, position, name and
 * version onto it. It then forwards load, error and close events to the splash listener. After a
 * load, startCountdown wires the skip and counter views and runs a timer of timeoutMillis that
 * calls onSkip when it ends. A video completion schedules onSkip one second later on the main
 * thread. Views are held through weak references, so the splash does not keep the container
 * reachable.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.EmptyAdListener;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.ad.core.SplashAd;
import com.lordavia.whitenoise.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FacebookSplashAd extends SplashAd {

    private Handler handler;
    private CountDownTimer countDownTimer;
    private WeakReference<ViewGroup> containerRef;
    private WeakReference<TextView> skipViewRef;
    private WeakReference<TextView> counterViewRef;
    private DismissTask dismissTask = null;
    private String skipText;

    public FacebookSplashAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName(AdNames.AD_FACEBOOK);

        // The handler posts to the main looper, so a delayed dismissal runs on the UI thread
        // whichever thread scheduled it.
        handler = new Handler(Looper.getMainLooper());
    }

    private void startCountdown(){
        // Returns without starting a timer when the container is gone or has no TextView with id
        // view_skip, so layouts without a skip view get no countdown.
        if(containerRef == null || containerRef.get() == null) return;

        final View skipView = containerRef.get().findViewById(R.id.view_skip);
        if(skipView == null || !(skipView instanceof TextView)) return;

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null){
                    getListener().onSkip();
                }
            }
        });

        View counterView = containerRef.get().findViewById(R.id.view_counter);
        if (counterView != null && counterView instanceof TextView) {
            counterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getListener() != null){
                        getListener().onSkip();
                    }
                }
            });
            // The counter view is optional. When present, it also skips on tap and shows the
            // seconds left.
            counterViewRef = new WeakReference<TextView>((TextView) counterView);
        }

        // An existing timer is reused rather than rebuilt, and start is called on it in either
        // case.
        if(countDownTimer == null){
            if(counterViewRef != null && counterViewRef.get() != null){
                counterViewRef.get().setVisibility(View.VISIBLE);
            }
            countDownTimer = new CountDownTimer(timeoutMillis, 1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    if(counterViewRef != null && counterViewRef.get() != null){
                        // Displayed seconds round up. With timeoutMillis 5000 and one-second
                        // ticks, 4999 ms left shows 5 and 999 ms left shows 1.
                        counterViewRef.get().setText(String.format(Locale.US, "%d", millisUntilFinished / 1000 + 1));
                    }
                }

                @Override
                public void onFinish() {
                    // The end of the timer is reported as a skip, the same event a tap on the skip
                    // or counter view sends.
                    if(getListener() != null){
                        getListener().onSkip();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    private void cancelCountdown(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the timer makes the next startCountdown build a fresh one.
            countDownTimer = null;
            if(skipViewRef != null && skipViewRef.get() != null){
                skipViewRef.get().setText(skipText);
            }
        }
    }

    @Override
    public void show(ViewGroup container) {
        // The skip label is read from resources here so cancelCountdown can put it back on the
        // skip view.
        skipText = container.getContext().getString(R.string._skip);
        containerRef = new WeakReference<ViewGroup>(container);

        try {
            final FacebookNativeAd ad = new FacebookNativeAd(activity, unitId);
            // All settings are applied before ad.show, which starts the request.
            ad.setLayoutRes(R.layout.layout_facebook_native_splash);
            ad.setThemeMode(getThemeMode());
            ad.setLogger(getLogger());
            ad.setAdPosition(getAdPosition());
            ad.setAdName(getAdName());
            ad.setAdVersion(getAdVersion());
            ad.setCloseMode(1);
            ad.addListener(new EmptyAdListener(){
                @Override
                public void onLoaded() {
                    if(getListener() != null){
                        getListener().onAdLoaded();
                    }
                    // The countdown starts only in the load callback, so an error path never
                    // starts the counter.
                    startCountdown();
                }

                @Override
                public void onError(String message) {
                    if(getListener() != null){
                        getListener().onAdFailed(message);
                    }
                }
            });
            ad.addListener(new NativeVideoAd.VideoListener() {
                @Override
                public void onAdClosed() {
                    cancelCountdown();
                    if(getListener() != null){
                        getListener().onAdClosed();
                    }
                }

                @Override
                public void onVideoComplete() {
                    // A finished video ends the splash one second later instead of waiting for the
                    // countdown.
                    scheduleDismiss(1000);
                }
            });
            ad.show(container);
        } catch (Exception e) {
            String message = "" + e.getMessage();
            if(getListener() != null){
                getListener().onAdFailed(message);
            }
        }
    }

    private void scheduleDismiss(long delay){
        // Any pending dismissal is removed first, so repeated calls leave at most one queued.
        if(dismissTask != null){
            handler.removeCallbacks(dismissTask);
        }
        // With no listener, nothing is scheduled. A delay of 0 or less skips at once instead of
        // posting.
        if(getListener() == null) return;

        if(delay > 0){
            if(dismissTask == null){
                dismissTask = new DismissTask();
            }
            handler.postDelayed(dismissTask, delay);
        }else{
            getListener().onSkip();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Stopping the timer here keeps it from calling onSkip after the splash is reset.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private final class DismissTask implements Runnable{

        @Override
        public void run() {
            // Posted only after scheduleDismiss found a listener, which is why getListener is
            // called directly here.
            getListener().onSkip();
        }
    }
}
