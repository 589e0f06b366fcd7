/*
 * Signs the user in, either automatically from credentials saved in the LoginPref preferences or
 * through a form, a Facebook session or a Twitter sign-in. Each of these starts loginRunnable on a
 * new thread. There syncLogin waits, builds a DataSync, stores it on the application and tries the
 * login, then posts returnLogin to the UI thread. returnLogin reads the fields the worker wrote
 * (errorMsg, user, the tokens). It either saves the session into preferences and leaves for the
 * next screen, or hides the progress dialog and shows an alert. Pressing Ok on any alert clears
 * the saved preferences and rebuilds the form.
 */
package com.dradavel.rush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradavel.rush.Social.AsyncFacebookRunner;
import com.dradavel.rush.Social.BaseRequestListener;
import com.dradavel.rush.Social.Facebook;
import com.dradavel.rush.Social.FacebookError;
import com.dradavel.rush.Social.Keys;
import com.dradavel.rush.Social.LoginButton;
import com.dradavel.rush.Social.SessionEvents;
import com.dradavel.rush.Social.SessionStore;
import com.dradavel.rush.Social.Twitter;
import com.dradavel.rush.Social.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {


	private static final String[] PERMISSIONS =
           { "offline_access"};
	
	/**
	 * Name of the preferences file shared with MainActivity, which reads RemUs from it and clears
	 * it on sign-out.
	 */
	public static final String PREFS_NAME = "LoginPref";
	public static Context appContext;
	/**
	 * Current credentials and social tokens; syncLogin uses a non-empty Facebook token first, then
	 * a non-empty Twitter token, and otherwise the username and password.
	 */
	private String usr,pwd,FaceBookToken,TwittToken;
	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private LoginButton mLoginButton;	
	private SharedPreferences settings;
	/**
	 * errorMsg is set when a login attempt throws or a profile request fails, and while it is true
	 * setUpView shows the form instead of auto-logging in.
	 */
	private boolean RemMe,errorMsg;
	private SharedPreferences.Editor editor;
	private Thread loginThread;
	private Runnable loginRunnable;
	private ProgressDialog m_ProgressDialog = null;
	private boolean isSocial=false;
    private final String LogMsg="Logging into 11Rush";
	private User user = null;
	
	private boolean isLogged = false; 
  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		// Preferences are loaded before setUpView, which decides between auto-login and the form
		// from RemMe and the saved RemTkn.
		settings=getSharedPreferences(LoginActivity.PREFS_NAME,MODE_PRIVATE);
		
		RemMe=settings.getBoolean("RemMe", false);

		// Window features must be requested before any setContentView call, which is why setUpView
		// runs last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // Marks the app as on in the shared preferences; onPause and onResume toggle the same
        // flag.
        handleOnOff(true);
        isSocial=false;
        errorMsg=false;
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
        // A successful Facebook authorisation reaches FacebookAuthListener.onAuthSucceed through
        // this registration.
        SessionEvents.addAuthListener(new FacebookAuthListener());
        SessionEvents.addLogoutListener(new FacebookLogoutListener());
		   
		// Shared by every login path; each one wraps it in a fresh Thread, since a Thread can be
		// started only once.
		loginRunnable = new Runnable() {
	    	public void run() {
	    		syncLogin();
	    	}
		};
		
		setUpView(false);
    }


    /**
     * Shows the auto-login splash only when Remember Me is on, no error has just been shown and a
     * token was saved by an earlier successful login; otherwise builds the form. CheckedBtn sets
     * the toggle's starting state, and its listener writes each change straight to preferences.
     */
    private void setUpView(boolean CheckedBtn) {
        if (RemMe && !errorMsg && settings.contains("RemTkn")){
        	setContentView(R.layout.splash);
        	((TextView) findViewById(R.id.LoadingTextSplash)).setText(LogMsg);
        	usr=settings.getString("RemUs", "");
    		pwd=settings.getString("RemPwd", "");
    		FaceBookToken=settings.getString("FaceBookToken", null);
    		TwittToken=settings.getString("TwittToken", null);
    		
    		isSocial=(FaceBookToken == null) || (TwittToken==null);
    		
    		SessionStore.restore(mFacebook, this);
    		loginThread = new Thread (loginRunnable);
            loginThread.start();
        }
        else {
        	setContentView(R.layout.true_login_view);
            mLoginButton = (LoginButton) findViewById(R.id.login_facebook);

            mLoginButton.init(this, mFacebook);
    		
        	ToggleButton btn = (ToggleButton) findViewById(R.id.PassReturn);
            btn.setChecked(CheckedBtn);
            
	    	btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
					RemMe=((ToggleButton) findViewById(R.id.PassReturn)).isChecked();

					editor = settings.edit();
					editor.putBoolean("RemMe", RemMe);
					editor.commit();
		    		
				}});
        }
    }
    
    /**
     * Entry for social logins: setting isSocial makes returnLogin store the user's email rather
     * than a typed username under RemUs. It then runs the same background login with whichever
     * token the caller set.
     */
    private void checkRemMe() {
        isSocial=true;
        loginThread = new Thread (loginRunnable);
        loginThread.start();
    }
    /**
     * The Ok handler sets errorMsg so setUpView shows the form rather than auto-login, and clears
     * every saved preference, including RemMe and RemTkn. The editor is created here if no earlier
     * step made one. Any exception from show is ignored, and then no alert appears.
     */
    private void showAlert(String str) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Footbo");
        alert.setMessage(str);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
           	errorMsg=true;
           	isSocial=false;
           	if (editor == null) {
           		editor = settings.edit();
           	}
        	editor.clear();
        	editor.commit();
        	setUpView(RemMe);
        }
        });
        try{
        	alert.show();
        }catch (Exception e1){
        }
    }

    /**
     * Click handler for the form's login button; it does nothing while isSocial is true.
     */
    public void DoLogin(View V) {
    	
        if (!isSocial) {
    		usr=((EditText) findViewById(R.id.UserValue)).getText().toString();
    		pwd=((EditText) findViewById(R.id.PassValue)).getText().toString();
    		// Empty fields, or a space anywhere in either field, are rejected with an alert before
    		// any thread starts; for example, the username "a b" gives the space message.
    		if (usr.equals("") || pwd.equals("")) {
    			showAlert(getResources().getString(R.string.please_enter));
    			return;
    		}
    		if ((usr.contains(" ")) || (pwd.contains(" "))){
    			showAlert(getResources().getString(R.string.space_in_login));
    			return;
    		
    		}
    		// The progress dialog is created once and reused; failure paths only hide it, so show
    		// brings the same dialog back.
    		if (m_ProgressDialog == null ) {
    			m_ProgressDialog = ProgressDialog.show(this,getResources().getString(R.string.please_wait), getResources().getString(R.string.do_data), true);
    		}
    		else{
    			m_ProgressDialog.show();
    		}
    		// Clearing both tokens makes syncLogin take the username and password branch.
    		FaceBookToken="";
    		TwittToken="";
    		loginThread = new Thread (loginRunnable);
            loginThread.start();
        }
        	
    }

  /**
   * Runs on loginThread, not the UI thread, so it only sets fields and hands control back through
   * runOnUiThread(returnLogin).
   */
  private void syncLogin() {
	  isLogged=false;
	  errorMsg=false;
	  // Sleeps 100 ms for each i = 0, 100, ..., 1400, which is 15 sleeps or about 1.5 seconds
	  // before the server is contacted; an interrupt only cuts one sleep short.
	  for(int i=0;i<1500;i=i+100) {
		  try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	  }			
	  // A fresh DataSync is made for each attempt and replaces the one the application holds.
	  DataSync ds = new DataSync(null, null, (RushApplication) getApplication());
	  RushApplication app= (RushApplication) getApplication();
	  app.setDs(ds);
	  try {
	      ArrayList<Object> temp;
	      if (!FaceBookToken.equals(""))
	    	  temp = ds.loginSocial(FaceBookToken);
	      else if (!TwittToken.equals(""))
	    	  temp = ds.loginSocial(TwittToken);
	      else temp = ds.login(usr, pwd);
	      
	      // A null result leaves isLogged false and user unchanged; otherwise the first list
	      // element is taken as the User and put on the application.
	      if (temp != null) {
	    	  user = (User)temp.get(0);
	    	  ((RushApplication)getApplication()).setUser(user);
	    	  isLogged = true;	    	 
	    	  errorMsg=false;
	      }
	      
  	  } 
      catch (Exception e) {
    	  // Any exception sends returnLogin to noConErr.
    	  errorMsg=true;
	  }
      runOnUiThread(returnLogin);
  }
    
    /**
     * Runs on the UI thread after each attempt. An exception leads to the no-connection flow, and
     * a user object saves the session and moves on. Anything else shows the message held by the
     * application.
     */
    private Runnable returnLogin = new Runnable() {
        public void run() {
        	
        	if (errorMsg) {
        		noConErr();
        	}
        	else if (user != null && !errorMsg) {
        			editor = settings.edit();
					editor.putBoolean("RemMe", RemMe);
					
					// Social logins have no typed username, so the email of the returned user is
					// remembered instead.
					if (!isSocial)	
						editor.putString("RemUs", usr);
					else
						editor.putString("RemUs", user.email);
					
					editor.putString("RemPwd", pwd);
					
					editor.putString("FaceBookToken", FaceBookToken);
					editor.putString("TwittToken", TwittToken);
					
					// RemTkn is the key setUpView checks to allow auto-login on the next start.
					editor.putString("RemTkn", user.token);
					editor.putString("RemName", user.userName);
					editor.putString("RemLogoURL", user.partnerLogoURL);
					
					editor.putString("RemPartnerName",user.partnerName);
					editor.putString("RemPartnerDomain",user.partnerDomain);
					
					editor.commit();
        			moveOn();
        		}
        		else { // not good login
        			if (m_ProgressDialog != null){
        				m_ProgressDialog.hide();
        			}
        			// Falls back to the generic no-connection text when the application holds no
        			// exception message.
        			String message = ((RushApplication)getApplication()).getExceptionValue();
        			if(message == null){
        				message = getResources().getString(R.string.no_connection_msg);
        			}
        			// Swaps in the form layout, since the attempt may have started from the
        			// splash; the alert's Ok button then rebuilds it with its listeners through
        			// setUpView.
        			setContentView(R.layout.true_login_view);
        			showAlert(message);
        		}
        	}

     };

     /**
      * Because errorMsg is already true, setUpView shows the form here even when auto-login was
      * enabled.
      */
     private void noConErr(){
    	 if (m_ProgressDialog != null){
    		 m_ProgressDialog.hide();
    	 }
    	 setUpView(RemMe);
    	 showAlert(getResources().getString(R.string.no_connection_msg));

     }	
     
     /**
      * Returns the package's versionName, or an empty string if the package lookup fails.
      */
     public String getVersionName() {
		
			String s= "";
	    	try {
	            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
	            s = pinfo.versionName;
			
	        } catch (PackageManager.NameNotFoundException e) {

			}	       
	    	return s;
	    }
	     
	/**
	 * Opens the sign-up page in whatever app handles the VIEW action for that URL.
	 */
	public void signMeClick( View V){
		Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("http://www.signup-site.example/Signup"));
		startActivity(intent);

	}
 	/**
 	 * Handles the reply to the "me" request. The profile id becomes FaceBookToken and the login
 	 * carries on, on the UI thread. JSON or Facebook errors set errorMsg and go straight to
 	 * returnLogin.
 	 */
 	public class ProfileRequestListener extends BaseRequestListener {

	    public void onComplete(final String response) {
	      try {
	        Log.d("Facebook-Example", "Response: " + response.toString());
	        JSONObject json = Util.parseJson(response);
	        json.getString("name");
	        final String id = json.getString("id");
	        
	        LoginActivity.this.runOnUiThread(new Runnable() {
	          public void run() {
	        	FaceBookToken=id;
	          	checkRemMe();
	          }
	        });
	      } catch (JSONException e) {
	        Log.w("Facebook-Example", "JSON Error in response");
	        errorMsg=true;
	        LoginActivity.this.runOnUiThread(returnLogin);
	      } catch (FacebookError e) {
	        Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	        errorMsg=true;
	        LoginActivity.this.runOnUiThread(returnLogin);
	      }
	    }
 	}
    
 	/**
 	 * Shows the progress dialog and requests the user's profile asynchronously. If that setup
 	 * throws, an alert is shown and the stored session is cleared. Failures reported to onAuthFail
 	 * are ignored.
 	 */
 	public class FacebookAuthListener implements SessionEvents.AuthListener {

	    public void onAuthSucceed() {
	    	try{
		    	if (m_ProgressDialog == null ) {
		    		m_ProgressDialog = ProgressDialog.show(LoginActivity.this ,getResources().getString(R.string.please_wait), LogMsg, true);
		    	}
		    	else {
		    		m_ProgressDialog.show();
		    	}    		
		    	mAsyncRunner.request("me", new ProfileRequestListener());
	    	}
	    	catch(Exception e) {
	    		showAlert("Unable to connect. Please Try Again");
	      		SessionStore.clear(getBaseContext());
	    	}
	        
	    }
	    
	    public void onAuthFail(String error) {}
 	}
 	   	
 	
 	/**
 	 * Reads the src field of an upload reply; errors are only logged, and no state of this
 	 * activity changes.
 	 */
 	public class UploadRequestListener extends BaseRequestListener {

	    public void onComplete(final String response) {
	      try {
	        Log.d("Facebook-Example", "Response: " + response.toString());
	        JSONObject json = Util.parseJson(response);
	        json.getString("src");

	        LoginActivity.this.runOnUiThread(new Runnable() {
		          public void run() {
		            
		          }
		        });
	      } catch (JSONException e) {
	        Log.w("Facebook-Example", "JSON Error in response");
	      } catch (FacebookError e) {
	        Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	      }
	    }
	    
	 }

	/**
	 * Both logout callbacks do nothing.
	 */
	public class FacebookLogoutListener implements SessionEvents.LogoutListener {

	    public void onLogoutBegin() {
	    	 
	    }
	    
	    public void onLogoutFinish() {
	    	
	    }
	}   

	/**
	 * Dismisses the dialog and logs the Facebook client out, printing any error. It then finishes
	 * this activity and starts the next screen by its action string.
	 */
	public void moveOn() {
		if (m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
		}
		try{
			mFacebook.logout(getBaseContext());
		}catch(Exception e){e.printStackTrace();}
		finish();
		startActivity(new Intent("com.dradavel.rush.LoginScreen.11rush"));

	}

	/**
	 * Writes the ApplicationOn flag with a synchronous commit; MainActivity writes the same key.
	 */
	private void handleOnOff(boolean OnOff){
 		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ApplicationOn", OnOff);
		editor.commit();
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
	
	/**
	 * The Twitter sign-in runs on the calling UI thread. Its returned token is used with the
	 * Facebook token cleared, so syncLogin takes the Twitter branch.
	 */
	public void TwittLogin(View v)
	{
		TwittToken = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET).signIn();
		FaceBookToken = "";
		checkRemMe();
	}
	
}
