/*
 * Shows the launch screen. It first settles the stored language setting into MyApp.nLanguage, then
 * fades in the splash layout. Once that fade ends, it scales in the lens image and steps the
 * signal image through three stages. Last, it opens boot_Activity and closes itself. Every later
 * step is timed from the end of the fade, not from onCreate.
 */
package tortenia.com.GPCamDemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;


public class SplashActivity extends AppCompatActivity {

	private ImageView Camera_lens, signals;
	private RelativeLayout activity_splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default when the key has never been saved, so any negative stored value also
		// falls into the first branch.
		final int lan_nLanguage = (int) SharedPreferencesUtils.get(SplashActivity.this, "nLanguage", -1);
		if (lan_nLanguage < 0) {
			// A first launch picks 1 for a Chinese locale and 0 otherwise, then saves it so later
			// launches reuse it.
			if ( MyApp.isZH()) {
				MyApp.nLanguage = 1;
			} else {
				MyApp.nLanguage = 0;
			}
			SharedPreferencesUtils.put(this, "nLanguage", MyApp.nLanguage);
		} else {
			MyApp.nLanguage = lan_nLanguage;
			// Only 0 and 1 are kept; a saved 2 is lowered to 1 and written back.
			if (MyApp.nLanguage > 1) {
				MyApp.nLanguage = 1;
				SharedPreferencesUtils.put(this, "nLanguage", MyApp.nLanguage);
			}
		}


		F_Init();

	}

	private void F_Init() {
		setContentView(R.layout.activity_splash);
		MyApp.checkDeviceHasNavigationBar(SplashActivity.this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		activity_splash = (RelativeLayout) findViewById(R.id.activity_splash);

		Camera_lens = (ImageView) findViewById(R.id.Camera_lens);
		Camera_lens.setVisibility(View.INVISIBLE);
		signals = (ImageView) findViewById(R.id.signals);
		signals.setVisibility(View.INVISIBLE);

		Animation alphaAni = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
		alphaAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Camera_lens.setVisibility(View.VISIBLE);
				Animation scaleAni = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_scale);
				Camera_lens.clearAnimation();
				Camera_lens.startAnimation(scaleAni);
				// Each Handler is created on the main thread, so these runnables run there: the
				// signal image appears at 1000 ms, changes at 1500 ms and again at 2000 ms, and
				// the next screen opens at 2200 ms.
				Handler handler1 = new Handler();
				handler1.postDelayed(new Runnable() {
					public void run() {
						signals.setVisibility(View.VISIBLE);
					}
				}, 1000);
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					public void run() {
						signals.setVisibility(View.VISIBLE);
						signals.setBackgroundResource(R.drawable.signal2);//change image
					}
				}, 1500);
				Handler handler3 = new Handler();
				handler3.postDelayed(new Runnable() {
					public void run() {
						signals.setBackgroundResource(R.drawable.signal3);//change image
					}
				}, 2000);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// Left during the intro, the splash opens nothing.
						if (SplashActivity.this.isFinishing())
							return;
						Intent intent = new Intent(SplashActivity.this, boot_Activity.class);
						startActivity(intent);
						SplashActivity.this.finish();
						// Passing zero for both resources turns off the switch animation, so the
						// boot screen appears at once.
						overridePendingTransition(0, 0);
					}
				}, 2200);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		activity_splash.startAnimation(alphaAni);// 启动动画
	}
}
