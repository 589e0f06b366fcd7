/*
 * Shows the game rules as two radio-selected panels, pick-team and points system. Each panel sits
 * in a ViewStub that is inflated the first time its button is chosen. lastViewSelected holds the
 * panel on screen, so each selection hides it and then shows or inflates the other. The options
 * menu leads to the about screen and finishes this one, and ClickMeRules opens the rules page on
 * the stored partner domain. "ApplicationOn" in "LoginPref" stays true while the screen is in
 * front and becomes false once paused.
 */
package com.dradavel.rush.segments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradavel.rush.R;

public class RulesScreen extends Activity {

	private static final int RULES = Menu.FIRST;
	private static final int ABOUT = Menu.FIRST + 1;
	private static final int SHARE = Menu.FIRST + 2;
	private static final int SIGN_OUT = Menu.FIRST + 3;
	
	private static final int RULES_res = 96391;
	private static final int ABOUT_res = 96392;
	private static final int SHARE_res = 96393;
	
	public SharedPreferences loginPrefs;
	private SharedPreferences settings;
	/**
	 * Holds the panel currently visible; it is null until one is shown.
	 */
	private View lastViewSelected;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The preferences are loaded first because handleOnOff writes through them.
		this.settings = this.getSharedPreferences("LoginPref", MODE_PRIVATE);
        
        handleOnOff(true);
        
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The feature requests precede setContentView, and super.onCreate comes after the window
        // setup.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.rules_view);
		// The listener is attached before the first button is checked, so any selection change
		// caused by check() already goes through it.
		setupPanelUI();		
		RadioGroup rg = (RadioGroup) findViewById(R.id.states);
        rg.check(R.id.first);
        // Inflating replaces the stub in the view tree and returns the inflated view. That view
        // becomes the panel to hide on the next switch.
        lastViewSelected = ((ViewStub)findViewById(R.id.stub_import_rules)).inflate();
    }
	
	private void setupPanelUI()
	{
		 RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
         RadioButton rbSecond = (RadioButton) findViewById(R.id.second);
        
         rbFirst.setText(this.getResources().getString(R.string.pick_team));
         rbSecond.setText(this.getResources().getString(R.string.points_system));
         
         // A transparent button drawable hides the radio circle and leaves only the text.
         rbFirst.setButtonDrawable(android.R.color.transparent);
         rbSecond.setButtonDrawable(android.R.color.transparent);
         
         RadioGroup rg = (RadioGroup) findViewById(R.id.states);
         rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
         	{
                 public void onCheckedChanged(RadioGroup group, int checkedId)
                 {
                	 // Hiding first means only the newly selected panel stays visible.
                	 if (lastViewSelected !=null)
                		 lastViewSelected.setVisibility(View.GONE);
                	 // Ids other than the two buttons leave every panel hidden and keep the old
                	 // reference.
                	 switch (checkedId)
                	 {
                	 case R.id.first:
                		 // The stub can only be inflated once; afterwards show the inflated view
                		 try
                		 {
                			// Trace for first, then second, then first again: on the third
                			// selection findViewById returns null for the already inflated stub,
                			// and calling inflate on null throws. The catch then shows
                			// rules_pick_this_view, so that id must be on the inflated layout.
                			lastViewSelected =((ViewStub)findViewById(R.id.stub_import_rules)).inflate();
                		 }
                		 catch(Exception ex)
                		 {
	                		findViewById(R.id.rules_pick_this_view).setVisibility(View.VISIBLE);
	                		lastViewSelected = findViewById(R.id.rules_pick_this_view);
                		 }
                		 break;
                	 case R.id.second:
                		 try
                		 {
                			 // Same pattern as the first panel: it inflates once, and after that
                			 // it falls back to rules_view_points.
                			 lastViewSelected = ((ViewStub)findViewById(R.id.stub_import_points)).inflate();
                		 }
                		 catch(Exception ex)
                		 {
                			 findViewById(R.id.rules_view_points).setVisibility(View.VISIBLE);
                			 lastViewSelected = findViewById(R.id.rules_view_points);
                		 }
                		 break;
                	 }
                 }
                 });
	}
	
	
	public void ClickMeRules(View V)
	{
		// This local variable hides the loginPrefs field for the rest of this method.
		SharedPreferences loginPrefs = getSharedPreferences("LoginPref", MODE_PRIVATE);
		
		String Partner = loginPrefs.getString("RemPartnerDomain","");
		
		// The stored domain becomes the URI host, with path /rules. When no domain is stored, the
		// host is empty.
		String uri = "http://"+Partner+"/rules";
		
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
		startActivity(intent);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // These are the same two items as the about screen's menu.
        menu.add(0, RULES, 0, this.getResources().getString(R.string.rules)).setIcon(R.drawable.menu_rules);
        menu.add(0, ABOUT, 0, this.getResources().getString(R.string.about)).setIcon(R.drawable.menu_about);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // RULES is the screen already showing, so the item is consumed with no action.
            case RULES:
                return true;
                
            case ABOUT:
               Intent AboutIntent = new Intent("com.dradavel.11Rush.about");
                
               startActivityForResult(AboutIntent, 9639);
                
               // Finishing lets the about screen replace this one rather than stack above it.
               finish();
               
                return true;
                
            case SHARE:
            	return true;
                
                
            // This menu item is never added; loginPrefs is never assigned in this class.
            case SIGN_OUT:
            	 SharedPreferences.Editor editor = loginPrefs.edit();
                 editor.clear();
                 editor.commit();
         	     
         	     startActivity(new Intent("com.dradavel.Rush.splashscreen.11Rush"));
         	     
            	return true;
        }

        return false;
    }
	
	private void handleOnOff(boolean OnOff)
    {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("ApplicationOn", OnOff);
    	
    	editor.commit();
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
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The leaving screen's onPause runs before the next screen's onResume, so switching
    	// screens ends with the flag true.
    	handleOnOff(false);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	handleOnOff(true);
    }

}
