package com.dradavel.rush.segments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dradavel.rush.R;

/**
 * Splash screen shown for up to 2.5 s; a touch ends it early.
 */
public class SplashScreen extends Activity {

	private SharedPreferences settings;
	protected volatile boolean _active = true;
	protected int _splashTime = 2500; // time to display the splash screen in ms

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.settings = this.getSharedPreferences("LoginPref", MODE_PRIVATE);
		
		handleOnOff(true);

		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.splash);

		// Create a thread to handle the splash screen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Checks every 100 ms; waited stops counting once a touch sets _active to
					// false.
					while ((SplashScreen.this._active)
							&& (waited < SplashScreen.this._splashTime)) {
						sleep(100);
						if (SplashScreen.this._active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					return;
				} finally {
					// Runs after a timeout, a touch or an interrupt; finally runs even when the
					// catch returns.
					SplashScreen.this.finish();
					// The action string is lower case, unlike the one other screens use to open
					// the splash.
					startActivity(new Intent(
							"com.dradavel.rush.splashscreen.11rush"));
				}

			}
		};
		splashThread.start();
	}
	
	private void handleOnOff(boolean OnOff)
    {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("ApplicationOn", OnOff);
    	
    	editor.commit();
    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Ends the wait loop, so the next screen opens within about 100 ms.
			_active = false;
		}
		return true;
	}
}
