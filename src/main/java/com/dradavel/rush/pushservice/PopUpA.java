package com.dradavel.rush.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavel.rush.MainActivity;
import com.dradavel.rush.R;

/**
 * Pop-up activity that shows the latest stored notification text, with a close button and a button
 * that opens the app.
 */
public class PopUpA extends Activity {
	
	/**
	 * Screens wider than this get exactly 640 px; narrower screens get 90% of their width.
	 */
	private static final int MAX_WIDTH = 640;
	
	private static final double WIDTH = 0.9;
	private LinearLayout mainLL = null;
	private TextView fromTV;
	private TextView messageTV;
	private TextView messageReceivedTV;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Disabling the title for this Activity.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Getting the content view of the activity. It will show the View
	    // described in a .xml resource file.
	    setContentView(R.layout.popup);
	    //Resizing the layout depending on the size of the screen
	    resizeLayout();
	    // Must be read before populateViews runs, which reads the stored message from it.
	    mPrefs = getSharedPreferences("LoginPref", MODE_PRIVATE);
	    // Looking up the text views that show the notification.
	    fromTV = (TextView) findViewById(R.id.FromTextView);
	    messageTV = (TextView) findViewById(R.id.MessageTextView);
	    messageReceivedTV = (TextView) findViewById(R.id.HeaderTextView);
	    
	    Button button1 = (Button) findViewById(R.id.button1);
	    PopupButton button1Vals = new PopupButton(this.getApplicationContext(),0);
	    button1.setOnClickListener(button1Vals);
	    button1.setText(button1Vals.buttonText);
	    button1.setVisibility(button1Vals.buttonVisibility);
	    
	    // The second button's view is R.id.button3 but it takes index 1 of the button text array.
	    Button button2 = (Button) findViewById(R.id.button3);
	    PopupButton button2Vals = new PopupButton(this.getApplicationContext(),1);
	    button2.setOnClickListener(button2Vals);
	    button2.setText(button2Vals.buttonText);
	    button2.setVisibility(button2Vals.buttonVisibility);
	    
	    populateViews();
	    
	    //sound
	    if (MainActivity.mSoundManager == null) {
	    	MainActivity.mSoundManager = new SoundManager();
	    	MainActivity.mSoundManager.initSounds(this);
	    	MainActivity.mSoundManager.addSound(1, R.raw.push_sound);
	    }
	    MainActivity.mSoundManager.playSound(1);
	}
	
	private void myFinish(){
		finish();
	}

	private void populateViews(){
		  // The header shows the time the pop-up was displayed, not the time the message arrived.
		  String TimeStamp = DateUtils.formatDateTime(getBaseContext(), System
		    .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
		  String headerText = getString(R.string.new_text_at, TimeStamp);
		  
		   fromTV.setText(R.string.app_name);

		   // The message is whatever PushService last stored; the default shows if nothing was
		   // stored.
		   String notification = mPrefs.getString("PushMeMsg", "11Rush notification");
		   messageTV.setText(notification);
		   messageReceivedTV.setText(headerText);
		  }
	
	/**
	 * Click handler for one pop-up button; the index picks both its label and its action.
	 */
	class PopupButton implements View.OnClickListener {
	    public String buttonText;
	    public boolean isReplyButton;
	    public int buttonVisibility = View.VISIBLE;
	    private int buttonId;
	 
	    
	/*The button text is taken by index from the buttons_text string array resource*/
	public PopupButton(Context _mContext, int _whichButton) {
	buttonId = _whichButton;
	//Get the Button Text from the customizable Resource file
	String[] buttonTextArray = _mContext.getResources().getStringArray(R.array.buttons_text);
	// The index must be within buttons_text, or construction throws before any listener is set.
	buttonText = buttonTextArray[buttonId];
	}
	
	/*Decide what each button should do, based on the unique button id*/
	@Override
	public void onClick(View arg0) {
		switch (buttonId){
		case 0:
			closeMessage();
			break;
		case 1:
			viewMessage();
			break;
		default:
			break;
		}
	}
	}
	
	private void closeMessage(){
	 myFinish();
	}
	
	/**
	 * Closes the pop-up first, then opens the app through its action string.
	 */
	private void viewMessage(){
	 finish();
	 Intent startgame = new Intent("com.dradavel.Rush.splashscreen.11Rush");
	 startActivity(startgame);
	}
	 
	/*Re-fits the layout to the screen width when the configuration changes*/
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	super.onConfigurationChanged(newConfig);
	Log.d("PopPush11Rush", "onConfigurationChanged");
	resizeLayout();
	}
	 
	 
	/**
	 * Safe to call again on configuration change; the layout lookup is cached after the first
	 * call.
	 */
	private void resizeLayout() {
		if (mainLL == null) mainLL = (LinearLayout) findViewById(R.id.MainLinearLayout);
		Display d = getWindowManager().getDefaultDisplay(); 
		// Example: an 800 px display gives 640, a 480 px display gives 432.
		int width = d.getWidth() > MAX_WIDTH ? MAX_WIDTH: (int) (d.getWidth() * WIDTH); 
		mainLL.setMinimumWidth(width);
		mainLL.invalidate();
	  }	
	 
}
