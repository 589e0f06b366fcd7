package com.dradavel.rush.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the push service when this receiver fires, but only if the user has turned push
 * notifications on in the "LoginPref" preferences.
 */
public class MyStartupIntentReceiver extends BroadcastReceiver {
		private SharedPreferences settings;

	    // Method is called on receiving a broadcast message for this receiver.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Define our intention to start the service
	    	settings = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
	    	
	    	// A missing "PushMe" value counts as off, so the service starts only after the user
	    	// has opted in.
	    	if (settings.getBoolean("PushMe", false)){
	        Intent serviceIntent = new Intent();
	        serviceIntent.setAction("com.dradavel.11Rush.push");
        
	        context.startService(serviceIntent);
	    	}
	    }
	
}
