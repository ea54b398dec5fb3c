/*
 * A launch screen that starts the ad SDK with the app id, passes it a consent record with value
 * false and turns off the SDK's own splash ad. While the logo pulses, a runnable on the handler
 * field opens MainActivity after 1.5 seconds with a fade and then finishes this activity.
 * onDestroy clears the handler, so a closed splash never starts the main screen.
 */
package kiki.challenge.dancefeelings.videotips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Splash extends AppCompatActivity {
    private ImageView logo;
    /**
     * Created on the main thread, so the posted runnable runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.startapp_applicationid), true);
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                false);
        StartAppAd.disableSplash();
        setContentView(R.layout.splash_view);
        logo = findViewById(R.id.logo);
        startLogoAnimation();
        // 1500 ms after creation MainActivity starts and this activity finishes, so pressing back
        // in MainActivity does not return here.
        handler.postDelayed(new Runnable() {
            public void run() {
                Splash.this.startActivity(new Intent(Splash.this, MainActivity.class));
                Splash.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                Splash.this.finish();
            }
        }, 1500);
    }

    /**
     * Two 600 ms alpha animations each start the other when they end, so the logo pulses between
     * 30% and full opacity until the activity goes away.
     */
    private void startLogoAnimation() {
        final AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(600);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.3f);
        fadeOut.setDuration(600);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                logo.startAnimation(fadeOut);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                logo.startAnimation(fadeIn);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        logo.startAnimation(fadeIn);
    }


    /**
     * Back during the delay closes this screen, and the main screen must not open afterwards.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
