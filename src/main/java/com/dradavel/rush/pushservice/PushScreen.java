/*
 * Lets the user switch push notifications on or off with one check box, stores the choice as
 * "PushMe" in the "LoginPref" preferences, and starts or stops the service behind the
 * "com.dradavel.11Rush.push" action to match. The startup receiver in this package reads the same
 * key to decide whether to start that service. The "ApplicationOn" flag is set true on create and
 * resume and false on pause, so it follows whether this screen is in front.
 */
package com.dradavel.rush.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dradavel.rush.R;

public class PushScreen extends Activity {
	private SharedPreferences settings;
	private Context _Context;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Window features must be requested before setContentView below, because Android rejects a
        // feature request once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        _Context=this;
        settings = this.getSharedPreferences("LoginPref", MODE_PRIVATE);
        
        handleOnOff(true);
        
        setContentView(R.layout.push_me_diag);
        
        final CheckBox btn = (CheckBox)findViewById(R.id.check_push_onOff);
        // The stored choice defaults to false. The box is set before the listener is attached, so
        // this first setChecked neither starts nor stops the service.
        btn.setChecked(settings.getBoolean("PushMe", false));
        btn.setText(R.string.allowPushYes);
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean("PushMe", btn.isChecked());
		    	
		    	// commit writes synchronously, so the new value is stored before the service is
		    	// started or stopped.
		    	editor.commit();
		    	// Start or stop the push service to match the check box
		    	
		    	if (btn.isChecked()){
		    	    Toast.makeText(_Context,"11Rush Notifications Configuration Confirmed" , Toast.LENGTH_LONG).show();
		        	Intent serviceIntent = new Intent();
		            serviceIntent.setAction("com.dradavel.11Rush.push");
		        
		            _Context.startService(serviceIntent);
		    	}
		    	else {
		    	    Toast.makeText(_Context,"11Rush Notifications Configuration Confirmed" , Toast.LENGTH_LONG).show();
		        	Intent serviceIntent = new Intent();
		            serviceIntent.setAction("com.dradavel.11Rush.push");
		        
		            _Context.stopService(serviceIntent);
		    	}
			}
		});
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	handleOnOff(false);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	handleOnOff(true);
    }
    
    private void handleOnOff(boolean OnOff)
    {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("ApplicationOn", OnOff);
    	
    	editor.commit();
    }

}
