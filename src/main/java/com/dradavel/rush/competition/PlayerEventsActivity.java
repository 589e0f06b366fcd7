/*
 * Shows the details of the player held in RushApplication, which another screen must set before
 * this one starts. The top part shows the star icon, name, team, helmet image and points. The
 * "playerDidntPlayRemark" value picks the lower part. An empty remark lists the player's events. A
 * non-empty remark inflates the stub and hides both the list and the points bar. A missing remark
 * leaves the list empty. Like the other screens, it writes "ApplicationOn" to the "LoginPref"
 * preferences on create, resume and pause. It also carries its own lazily built helmet table and
 * getImage.
 */
package com.dradavel.rush.competition;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.Player;

import java.util.ArrayList;
import java.util.Hashtable;

public class PlayerEventsActivity extends Activity {
	private SharedPreferences settings;
	public boolean _displayOnly = false;
	private ArrayList<Object> _events = null;
	PlayerEventsAdapter player_events_adapter;
	private Hashtable<String,Integer> hashtable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.settings = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
		handleOnOff(true);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /** making it full screen **/
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.player_events_view);
		Player _player = ((RushApplication)this.getApplication()).getPlayer();
		
		ImageView captainIcon = (ImageView) this.findViewById(R.id.Captain_icon_player);
		
		// A missing "isStar" value throws here. INVISIBLE keeps the icon's space, so the layout
		// doesn't shift.
		if (_player.info.getValue("isStar").equals("true")){
			captainIcon.setVisibility(View.VISIBLE);
		} else {
			captainIcon.setVisibility(View.INVISIBLE);
		}
		
		
		
		TextView photo = (TextView) this.findViewById(R.id.photo);
		// When "mediumName" is present, the "name" value is shown. Otherwise the first and last
		// names are joined with one space, and a missing part prints as "null" through string
		// concatenation. The team line is the same in both cases.
		if ( _player.info.getValue("mediumName") != null ){
			((TextView) this.findViewById(R.id.name)).setText(_player.info.getValue("name"));
			((TextView) this.findViewById(R.id.team)).setText(_player.info.getValue("teamFullName"));
		} else {
			((TextView) this.findViewById(R.id.name)).setText(_player.info.getValue("firstName")+" "+_player.info.getValue("lastName"));
			((TextView) this.findViewById(R.id.team)).setText(_player.info.getValue("teamFullName"));
		}
		
		 // Helmet keys are stored in lower case, so the URL is lower-cased before lookup. Unknown
		 // names, or no URL, get the fallback image.
		 String helmetUrl = _player.info.getValue("teamHelmetUrl");
		 Bitmap bm = ((RushApplication)this.getApplication()).getImage(helmetUrl == null ? null : helmetUrl.toLowerCase());
		 
		 BitmapDrawable bmd = new BitmapDrawable(bm);
    	
		 
		 // The helmet, or the fallback image, becomes the background of the photo text view.
		 photo.setBackgroundDrawable(bmd);
		
		 TextView points = (TextView) this.findViewById(R.id.Points_Text);
		 points.setText(_player.info.getValue("points"));
		 
		
		String playerDidntPlayRemark = _player.info.getValue("playerDidntPlayRemark");
		
		 // A null remark skips both branches, so the list gets no adapter and stays empty.
		 if (playerDidntPlayRemark != null){
			
			 if (_player.info.getValue("playerDidntPlayRemark").equals("")) {
				 
				 
				 _events = new ArrayList<Object>();
				 
				 // The adapter owns this fresh, empty list. _events is then pointed at the
				 // player's own list, and the loop copies each event into the adapter's list, so
				 // the adapter leaves player.events unchanged.
				 player_events_adapter = new PlayerEventsAdapter(getBaseContext(), R.layout.player_stats_cell, _events);

				 _events = _player.events;
				 ListView lv = ((ListView) PlayerEventsActivity.this.findViewById(R.id.player_events_list));
				 lv.setAdapter(player_events_adapter);
				 player_events_adapter.notifyDataSetChanged();
				 
				 for(int i=0;i<_events.size();i++)	{
					 player_events_adapter.add(_events.get(i));
				 }
					
				 player_events_adapter.notifyDataSetChanged();
				
			} else {
				//Player didn't play
				 ViewStub stub = (ViewStub) PlayerEventsActivity.this.findViewById(R.id.EventsStubView_player);
				 // Inflating replaces the stub with its layout in the view hierarchy. This happens
				 // once, in onCreate.
				 stub.inflate();
				 
				 ListView lv = ((ListView) PlayerEventsActivity.this.findViewById(R.id.player_events_list));
				 lv.setVisibility(View.GONE);
			
				 LinearLayout BTMimLayout = (LinearLayout) PlayerEventsActivity.this.findViewById(R.id.Btm_for_points);
				 BTMimLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Every screen writes this same key, so the stored value is whatever the most recent pause or
	 * resume wrote. commit writes it synchronously.
	 */
	private void handleOnOff(boolean OnOff)	{
		Editor editor = settings.edit();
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
	
	public Bitmap loadImage(String key)	{
		return getImage(key);
	}
	
	/**
	 * Builds this activity's table once, with the same 32 keys and drawables as
	 * RushApplication.setImages. Later calls leave it unchanged.
	 */
	public void setImages()	{
		if (this.hashtable == null)	{
			this.hashtable = new Hashtable<String,Integer>();
			
			this.hashtable.put("hlm-ari.png", R.drawable.hlm_ari);
			this.hashtable.put("hlm-atl.png", R.drawable.hlm_atl);
			this.hashtable.put("hlm-bal.png", R.drawable.hlm_bal);
			this.hashtable.put("hlm-buf.png", R.drawable.hlm_buf);
			this.hashtable.put("hlm-car.png", R.drawable.hlm_car);
			this.hashtable.put("hlm-chi.png", R.drawable.hlm_chi);
			this.hashtable.put("hlm-cin.png", R.drawable.hlm_cin);
			this.hashtable.put("hlm-cle.png", R.drawable.hlm_cle);
			this.hashtable.put("hlm-dal.png", R.drawable.hlm_dal);
			this.hashtable.put("hlm-den.png", R.drawable.hlm_den);
			this.hashtable.put("hlm-det.png", R.drawable.hlm_det);
			this.hashtable.put("hlm-gb.png", R.drawable.hlm_gb);
			this.hashtable.put("hlm-hou.png", R.drawable.hlm_hou);
			this.hashtable.put("hlm-ind.png", R.drawable.hlm_ind);
			this.hashtable.put("hlm-jac.png", R.drawable.hlm_jac);
			this.hashtable.put("hlm-kc.png", R.drawable.hlm_kc);
			this.hashtable.put("hlm-mia.png", R.drawable.hlm_mia);
			this.hashtable.put("hlm-min.png", R.drawable.hlm_min);
			this.hashtable.put("hlm-ne.png", R.drawable.hlm_ne);
			this.hashtable.put("hlm-no.png", R.drawable.hlm_no);
			this.hashtable.put("hlm-nyg.png", R.drawable.hlm_nyg);
			this.hashtable.put("hlm-nyj.png", R.drawable.hlm_nyj);
			this.hashtable.put("hlm-oak.png", R.drawable.hlm_oak);
			this.hashtable.put("hlm-phi.png", R.drawable.hlm_phi);
			this.hashtable.put("hlm-pit.png", R.drawable.hlm_pit);
			this.hashtable.put("hlm-sd.png", R.drawable.hlm_sd);
			this.hashtable.put("hlm-sea.png", R.drawable.hlm_sea);
			this.hashtable.put("hlm-sf.png", R.drawable.hlm_sf);
			this.hashtable.put("hlm-stl.png", R.drawable.hlm_stl);
			this.hashtable.put("hlm-tb.png", R.drawable.hlm_tb);
			this.hashtable.put("hlm-ten.png", R.drawable.hlm_ten);
			this.hashtable.put("hlm-was.png", R.drawable.hlm_was);
		}
	}
	
	/**
	 * An unknown key unboxes a null into int, and a null key makes Hashtable.get throw. Either
	 * way, the catch decodes player_add.
	 */
	public Bitmap getImage(String key)	{
		Bitmap bitmap;
		
		try	{
			this.setImages();
			int imgId = hashtable.get(key);
			
			bitmap = BitmapFactory.decodeResource(this.getResources(), imgId);
		} catch (Exception e)	{
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.player_add);
		}
		
		return bitmap;
	}
}
