/*
 * Splash screen that fades in the logo each time the activity resumes, waits a short delay after
 * the animation ends, then closes itself and opens either the hotspot setup guide or MainActivity.
 * The choice comes from a boolean in the default shared preferences under the
 * setup-guide-at-startup key, which defaults to true, so a fresh install goes to the guide. The
 * guide is started without the from-main extra, so leaving it later opens MainActivity.
 */
package ch.velrerio.expomelfapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.R;

public class IntroActivity extends Activity {
    private static final String TAG = IntroActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between the end of the fade-in and the hand-off, as postDelayed
     * expects.
     */
    private final int SPLASH_DISPLAY_LENGTH = 100;
    private SharedPreferences sharedPreferences;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate IntroActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        image = findViewById(R.id.intro_logo);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "OnResume IntroActivity");
        super.onResume();
        // Loaded on every onResume, so coming back to this activity before it hands off replays
        // the fade.
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein_animation);

        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A Handler built with no looper binds to the current thread's looper, here the
                // main thread, so the Runnable runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing first takes the splash off the back stack, so pressing back
                        // from the next screen does not return here.
                        finish();
                        // A missing preference reads as true, so the guide keeps showing until the
                        // setting is turned off.
                        if(sharedPreferences.getBoolean(
                                getString(R.string.pref_setupguide_at_startup_key),
                                true)) {
                            Intent hotspotSetupGuideIntent = new Intent(IntroActivity.this,
                                    HotspotSetupGuideActivity.class);
                            startActivity(hotspotSetupGuideIntent);
                        } else {
                            Intent mainMenuIntent = new Intent(IntroActivity.this,
                                    MainActivity.class);
                            startActivity(mainMenuIntent);
                        }
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        image.startAnimation(animationFadeIn);
    }
}
