/*
 * Polls the server for notifications on a java.util.Timer and sets its own polling rate from what
 * each poll returns. A start request begins fast polling, and each poll asks DataSync for
 * notifications using the stored user and token. A PushNotificationResponse first item leads to a
 * rebuilt timer: every 2 minutes when its start date is within 30 minutes, otherwise every 30
 * minutes. Any other result is treated as messages, which are joined into "PushMeMsg" and shown by
 * opening PopUpA, and polling then runs every 2 minutes.
 */
package com.dradavel.rush.pushservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.dradavel.rush.DataSync;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.PushNotificationResponse;
import com.dradavel.rush.entities.ResponseMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service{
	private static final String LOG_TAG = "PushService";
	private SharedPreferences settings;
	private Timer timer = new Timer();
	private Context _Context;
	private boolean DEBUG = false;
	/**
	 * The second value is 1000·60·2 = 120000 ms, the rate used once a start is near or messages
	 * were shown.
	 */
	private static long UPDATE_INTERVAL = 1000 * 60 * 30,UPDATE_INTERVAL_LIVE = 1000 * 60 * 2;// 30 minutes
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		_Context=this;
		this.settings = this.getSharedPreferences("LoginPref", MODE_PRIVATE);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The first poll comes after 5 s, and polls then repeat every 15 s until a poll rebuilds
		// the timer. Each start request adds another repeating task to the current timer.
		_startService(15000,5000);
		}
	
	private void _startService(long UPDATE_INTERVAL_Push, long UPDATE_INTERVAL_Push_delay) {
        // Timer takes the delay before the period, the reverse of this method's parameter order.
        timer.scheduleAtFixedRate(new TimerTask() {
             public void run() {
                 updateRequest();
             }
         }, UPDATE_INTERVAL_Push_delay, UPDATE_INTERVAL_Push);
	}
	@Override
	public void onDestroy() {
		timer.cancel();
	}
	

	public static String getLogTag() {
		return LOG_TAG;
	}

	public void updateRequest() {
        try {
	    	DataSync ds = new DataSync(settings.getString("RemUs", ""), 
					settings.getString("RemTkn", ""),
					(RushApplication)getApplication());
	    	
	    	
	    	
	    	ArrayList<Object> notifications = ds.getNotifications();
	    	
	    	// Only the first element picks the branch. An empty list throws here, before any timer
	    	// change, so the current schedule keeps running.
	    	if (notifications.get(0).getClass().equals(PushNotificationResponse.class))
	    	{
	    	    PushNotificationResponse res = (PushNotificationResponse)notifications.get(0);
	    	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    	    Date parsedDate = dateFormat.parse(res.getStartDate());
	    		// A start 20 minutes away gives 20 ≤ 30, so polling moves to every 2 minutes. A
	    		// start 45 minutes away keeps the 30-minute rate, and a start already past counts
	    		// as near.
	    		if (parsedDate.getTime()<=System.currentTimeMillis()+UPDATE_INTERVAL)
	    		{
	    			// Moving to next 2 minute update
		    		timer.cancel();
		    		// A cancelled Timer cannot schedule again, so a new one is needed before
		    		// rescheduling.
		    		timer = new Timer();
		    		_startService(UPDATE_INTERVAL_LIVE,UPDATE_INTERVAL_LIVE);
		    		
	    		}
	    		else
	    		{
	    			// Start is still far away, poll every 30 minutes
		    		timer.cancel();
		    		timer = new Timer();
		    		_startService(UPDATE_INTERVAL,UPDATE_INTERVAL);
	    		}
	    	}
	    	else
	    	{
	    		timer.cancel();
	    		timer = new Timer();
	    		SharedPreferences.Editor editor = settings.edit();
		        	editor.putString("PushMeMsg",MsgToStrings(notifications));
		        	editor.commit();
	    			// The text is committed first because PopUpA reads "PushMeMsg" when it fills
	    			// its views. NEW_TASK is needed to start an activity from a service.
	    			Intent popup = new Intent(_Context,PopUpA.class);
			           popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			        		   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			           _Context.startActivity(popup);
			      _startService(UPDATE_INTERVAL_LIVE,UPDATE_INTERVAL_LIVE);
	    	}
	    	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private String MsgToStrings(ArrayList<Object> notifications)
	{
	    String res = "";
	    // Walking backwards and prepending keeps the list order, so [A, B] becomes "A\nB\n".
	    for (int i=notifications.size()-1; i>=0; i--)
	    {
	        ResponseMessage m = (ResponseMessage)notifications.get(i);
	        res = m.Message + "\n" + res;
	    }
	    
	    return res;
	}
	
	private void handleOnOff(boolean OnOff)
    {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("ApplicationOn", OnOff);
    	
    	editor.commit();
    }

	public void setDEBUG(boolean dEBUG) {
		DEBUG = dEBUG;
	}

	public boolean isDEBUG() {
		return DEBUG;
	}

}
