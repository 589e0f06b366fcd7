/*
 * Shows a tab host with a competitions tab and a teams tab, each hosting its own activity. It
 * loads the push sound into a static SoundManager. It also keeps the ApplicationOn flag in the
 * LoginPref preferences, shared with LoginActivity, true while this screen is in the foreground
 * and false when it is paused, except during sharing. The options menu opens the rules, about and
 * push screens, shares the app by e-mail, and signs out by clearing all saved login data.
 */
package com.dradavel.rush;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradavel.rush.competition.CompetitionChooserActivity;
import com.dradavel.rush.pushservice.SoundManager;
import com.dradavel.rush.team.TeamsActivity;

import java.util.regex.Pattern;

public class MainActivity extends TabActivity{
	
	/**
	 * Codes checked in onActivityResult, where every case does nothing; SHARE_res is also the
	 * request code for the share chooser.
	 */
	private static final int RULES_res=96391;
	private static final int ABOUT_res=96392;
	private static final int SHARE_res=96393;
	private static final int PUSH_res=96394; 

	/**
	 * Menu item ids start at Menu.FIRST (1), giving RULES=1 through PUSH=5.
	 */
	private static final int RULES=Menu.FIRST;
	private static final int ABOUT=Menu.FIRST+1;
	private static final int SHARE=Menu.FIRST+2;
	private static final int SIGN_OUT=Menu.FIRST+3;
	private static final int PUSH=Menu.FIRST+4; 
	
	/**
	 * Static handle to the LoginPref file that LoginActivity writes.
	 */
	public static SharedPreferences loginPrefs;
	/**
	 * Set while the share chooser is open so onPause keeps ApplicationOn true; onResume resets it.
	 */
	private boolean isShare=false;
	public static Context appContext;
	/**
	 * Static sound manager, rebuilt in each onCreate with the push sound under id 1.
	 */
	public static SoundManager mSoundManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //Load sound:
        mSoundManager = new SoundManager();
		mSoundManager.initSounds(this);
		mSoundManager.addSound(1, R.raw.push_sound);
        
        loginPrefs=getSharedPreferences(LoginActivity.PREFS_NAME,MODE_PRIVATE);
		
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putBoolean("ApplicationOn", true);
		editor.commit();

        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.main);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        String CompStr=getResources().getString(R.string.competitions);
        String TeamsStr=getResources().getString(R.string.team_sort);
        
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, CompetitionChooserActivity.class);
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec(CompStr).setIndicator(CompStr,res.getDrawable(R.drawable.ic_tab_competitions)).setContent(intent);
        // Tab tags and labels come from string resources; tab 0, competitions, is selected first.
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, TeamsActivity.class);
        spec = tabHost.newTabSpec(TeamsStr).setIndicator(TeamsStr,res.getDrawable(R.drawable.ic_tab_teams)).setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, RULES, 0, getResources().getString(R.string.rules)).setIcon(R.drawable.menu_rules);
		menu.add(0, ABOUT, 0, getResources().getString(R.string.about)).setIcon(R.drawable.menu_about);
		menu.add(0, SHARE, 0, getResources().getString(R.string.share)).setIcon(R.drawable.menu_share);
		menu.add(0, SIGN_OUT, 0, getResources().getString(R.string.sign_out)).setIcon(R.drawable.menu_signout);
		menu.add(0, PUSH, 0, getResources().getString(R.string.Push)).setIcon(R.drawable.menu_push);
	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case RULES:
			// Rules and about open through implicit action strings, both with request code 9639.
			startActivityForResult(new Intent("com.dradavel.11Rush.rules"), 9639);
			return true;
		case ABOUT:
			startActivityForResult(new Intent("com.dradavel.11Rush.about"), 9639);
			return true;
		case SHARE:
			// Linkify turns each whole word Download and 11Rush in the body into links made from
			// the market and site URLs followed by the matched word. The linked text is then sent
			// as EXTRA_TEXT.
			Pattern downloadWord = Pattern.compile("\\bDownload\\b");
			Pattern rushWord = Pattern.compile("\\b11Rush\\b");
			TextView MsgContainer = new TextView(this);
			MsgContainer.setText(getString(R.string.myBodyText));
			Linkify.addLinks(MsgContainer, downloadWord,getString(R.string.market_url));
			Linkify.addLinks(MsgContainer, rushWord,getString(R.string.rush_url));
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			// The recipient is the saved RemUs value, with a fixed address when none is stored;
			// after a social login RemUs holds the account email.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{loginPrefs.getString("RemUs", "webmaster@site.example")});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mySubject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, MsgContainer.getText());
			startActivityForResult(Intent.createChooser(emailIntent,getResources().getString(R.string.myTitle)),SHARE_res);
			isShare=true;
			return true;
		case SIGN_OUT:
			// Clearing the whole file removes RemMe and RemTkn, so LoginActivity will not
			// auto-login from them.
			SharedPreferences.Editor editor = loginPrefs.edit();
	        editor.clear();
	        editor.commit();
			finish();
		    startActivity(new Intent("com.dradavel.rush.splashscreen.11rush"));
			
			return true;
		case PUSH:
			startActivity(new Intent("com.dradavel.rush.PushScreen.11rush"));
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case RULES_res:
			break;
		case ABOUT_res:
			break;
		case SHARE_res:
			break;
		case SIGN_OUT:
			break;
		case PUSH_res:
			break;
		}
	}
	
	private void handleOnOff(boolean OnOff){
 		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putBoolean("ApplicationOn", OnOff);
		editor.commit();
 	}	
 	
	@Override
	protected void onPause() {
		super.onPause();
		
		// While sharing, the app is still reported as on even though this activity is paused.
		if (isShare)
			handleOnOff(true);
		else
			handleOnOff(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		isShare=false;
 		handleOnOff(true);
    }

}
