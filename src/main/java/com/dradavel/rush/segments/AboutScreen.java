/*
 * Shows an about screen that appends the installed package's version name to a label, with an
 * options menu holding Rules and About entries. Rules opens the rules screen through its action
 * and finishes this one, while About does nothing because this screen is already showing. Like the
 * other screens, it keeps "ApplicationOn" in "LoginPref" true while in front and false once
 * paused.
 */
package com.dradavel.rush.segments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradavel.rush.R;

public class AboutScreen extends Activity {
	
	private static final int RULES = Menu.FIRST;
	private static final int ABOUT = Menu.FIRST + 1;
	private static final int SHARE = Menu.FIRST + 2;
	private static final int SIGN_OUT = Menu.FIRST + 3;
	
	private static final int RULES_res = 96391;
	private static final int ABOUT_res = 96392;
	private static final int SHARE_res = 96393;
	private SharedPreferences settings;
	public SharedPreferences 	loginPrefs;
	private String Ver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The preferences are loaded first because handleOnOff writes through them.
		this.settings = this.getSharedPreferences("LoginPref", MODE_PRIVATE);
        
        handleOnOff(true);
        
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // These requests must come before setContentView. Here super.onCreate also runs only after
        // the window setup.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_view);
		
		TextView ver =(TextView) findViewById(R.id.VersionTopAbout);
		Ver = getVersionName();
		// Appends to the label's layout text. If the version lookup failed, the empty result adds
		// only a trailing space.
		ver.setText(ver.getText()+" "+Ver);
	}
	public String getVersionName()
	{
	    String s = "";
	    try
	    {
	        // Flag 0 asks for the basic package info only. A NameNotFoundException leaves the
	        // empty string as the result.
	        PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0);
	        s = pinfo.versionName;
	    }
	    catch (PackageManager.NameNotFoundException e){}
	    return s;
	}
	
	/**
	 * Takes a View, the signature Android expects for a click handler named in a layout.
	 * startActivity throws if no app can view the URI.
	 */
	public void ClickMe(View V)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.studio.example"));
		startActivity(intent);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only these two items are added. Their ids are Menu.FIRST and Menu.FIRST + 1, which
        // onOptionsItemSelected matches.
        menu.add(0, RULES, 0, this.getResources().getString(R.string.rules)).setIcon(R.drawable.menu_rules);
        menu.add(0, ABOUT, 0, this.getResources().getString(R.string.about)).setIcon(R.drawable.menu_about);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case RULES:
                Intent RulesIntent = new Intent("com.dradavel.11Rush.rules");
               
                startActivityForResult(RulesIntent, 9639);
                // Finishing right after the start lets the rules screen replace this one instead
                // of stacking on top of it.
                finish();
                
                return true;
                
            case ABOUT:
                return true;
                
            case SHARE:
            	return true;
                
                
            // This menu item is never added, so this case cannot run; loginPrefs is never assigned
            // here.
            case SIGN_OUT:
            	 SharedPreferences.Editor editor = loginPrefs.edit();
                 editor.clear();
                 editor.commit();
         	     
         	     startActivity(new Intent("com.dradavel.Rush.splashscreen.11Rush"));
         	     
            	return true;
        }

        // Returning false for an unknown id lets the framework handle it.
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No result code triggers any action.
		switch (resultCode)
		{
			case RESULT_OK:
				break;

		}

		return;
	}
	
	private void handleOnOff(boolean OnOff)
    {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("ApplicationOn", OnOff);
    	
    	editor.commit();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// When moving between two screens, the leaving screen's onPause runs before the next one's
    	// onResume, so the flag ends true.
    	handleOnOff(false);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	handleOnOff(true);
    }

}
