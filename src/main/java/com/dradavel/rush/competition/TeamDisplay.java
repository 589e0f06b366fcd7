/*
 * Draws a fantasy team snapshot as a custom view and passes taps on it back to the competition
 * chooser activity. Nothing is drawn while isLoadingTeam is true; after that the view shows either
 * a centred lineup message with a back button, or a header with the total points above one of two
 * bodies chosen by ListField. The field body is a formation pitch built by layoutPlayers and
 * drawPlayer; the list body is a column of rows built by LayoutList. These helpers draw onto the
 * canvas that onDraw stores, and they refill the shared players array and the rects or Plist hit
 * areas that onTouchEvent tests afterwards, so a tap is matched against whatever was drawn last.
 * Helmet bitmaps come from a name-to-resource table that is built on first use.
 */
package com.dradavel.rush.competition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Coordinates in the tables and rectangles below are in density-independent units and are
 * multiplied by ratio when drawn, so the layout keeps its proportions on any screen density.
 */
public class TeamDisplay extends View{

	/**
	 * These paints are rebuilt by setmyPaint on every draw, so a size change made while drawing
	 * one frame does not carry into the next.
	 */
	private Paint p,pBig,pPlain,pName,pPos,pointsWhite;
	public boolean toRefresh = true;
	public boolean isLineupMsg = false;
	public boolean isLoadingTeam = true;
	/**
	 * Size of one player card on the pitch, before scaling; drawPlayer and the hit rectangles both
	 * use it.
	 */
	private Point bg_size =  new Point(93,53);
	private Point photo_size =  new Point(26,26);
	/**
	 * Set only inside onDraw; the layout and drawPlayer helpers draw onto it, so they must run
	 * only from onDraw.
	 */
	private Canvas _canvas=null;

	public FantasyTeamSnapshot _team;

	/**
	 * The name, x and y arrays below are parallel: index i gives a slot's position label and the
	 * top-left corner of its card. The simple set has nine slots and the expert set has eleven.
	 */
	private String[] _simpleFormation = new String[]{"DST","WR","WR","WR","TE","QB","RB","RB","K"};
	private int[] _simpleFormation_x = new int[]{115,25,198,40,180,115,40,180,198};
	private int[] _simpleFormation_y = new int[]{50,120,120,190,190,260,330,330,400};

	private String[] _expertFormation = new String[]{"DB","LB","LB","DL","WR","TE","WR","QB","RB","RB","K"};
	private int[] _expertFormation_x = new int[]{110,10,210,110,5,110,210,110,40,180,210};
	private int[] _expertFormation_y = new int[]{50,110,110,170,230,230,230,290,350,350,410};

	/**
	 * Marks which formation slots already hold a player, so two players with the same position
	 * fill separate slots in array order.
	 */
	private boolean[] positionsOccupied;
	public Player player;
	/**
	 * Maps a slot index (field view) or row index (list view) to its player; onTouchEvent uses it
	 * to say which player was tapped.
	 */
	private Player[] players;
	/**
	 * Sized for the larger formation; the simple formation fills only the first nine entries.
	 */
	private Rect[] rects = new Rect[11];
	/**
	 * Field initializers run in textual order after the super constructor, so ratio must stay
	 * declared before the rectangles that multiply by it.
	 */
	final float ratio = getContext().getResources().getDisplayMetrics().density;
	/**
	 * Example at density 2: the back button covers pixels (38,22) to (172,82).
	 */
	private Rect back_rect = new Rect((int)(19*ratio), (int)(11*ratio), (int)(86*ratio), (int)(41*ratio));
	private Rect list_field_rect = new Rect((int)(95*ratio), (int)(11*ratio), (int)(143*ratio), (int)(41*ratio));
	private Rect list_field_top = new Rect((int)(11*ratio), (int)(50*ratio), (int)(268*ratio), (int)(66*ratio));
	/**
	 * One hit rectangle per list row, rebuilt by LayoutList and read by onTouchEvent only while
	 * ListField is true.
	 */
	public Rect[] Plist;
	/**
	 * False shows the pitch and true shows the list; it is flipped by a tap on the list/field
	 * button.
	 */
	private boolean ListField;
	/**
	 * Position of the last ACTION_DOWN. A player tap counts only if both the down and the up
	 * points fall inside the same rectangle.
	 */
	private int _downX,_downY;

	private Bitmap _pitch_bg;
	private Bitmap _player_bg;
	private Bitmap _captain_icon;
	private Bitmap _back_button;
	private Bitmap _list_field_button;
	private Bitmap _list_bottom;
	private Bitmap _list_top;
	private Bitmap _list_cell_player;
	private Bitmap _lineup_msg;
	private Bitmap _player_add;
	private Bitmap _player_num_tag;
	private Bitmap _player_num_tag2;
	private Bitmap _big_num_tag;

	private CompetitionChooserActivity _callBack_comp;
	/**
	 * Maps a lowercased helmet file name to its drawable resource; setImages fills it once.
	 */
	private Hashtable<String, Integer> hashtable;

	public void setCallBack(CompetitionChooserActivity callBack) {
		_callBack_comp = callBack;
	}

	/**
	 * Decodes every fixed bitmap once here so onDraw does not have to, apart from the list/field
	 * toggle image.
	 */
	public TeamDisplay(Context context,AttributeSet attrs) {
		super(context,attrs);
		toRefresh = true;

		//background img
		_pitch_bg = BitmapFactory.decodeResource(getResources(), R.drawable.pitch_bg);
		_player_bg = BitmapFactory.decodeResource(getResources(), R.drawable.player_bg);
		_captain_icon = BitmapFactory.decodeResource(getResources(), R.drawable.captain_icon);
		_back_button = BitmapFactory.decodeResource(getResources(), R.drawable.back);
		_list_field_button = BitmapFactory.decodeResource(getResources(), R.drawable.list_btn);
		_list_bottom = BitmapFactory.decodeResource(getResources(), R.drawable.list_bottom);
		_list_top = BitmapFactory.decodeResource(getResources(), R.drawable.list_top);
		_list_cell_player = BitmapFactory.decodeResource(getResources(), R.drawable.list_center);
		_lineup_msg = BitmapFactory.decodeResource(getResources(), R.drawable.lineup_msg);
		_player_add  = BitmapFactory.decodeResource(getResources(), R.drawable.player_add);
		_player_num_tag = BitmapFactory.decodeResource(getResources(), R.drawable.num_tag);
		_player_num_tag2 = BitmapFactory.decodeResource(getResources(), R.drawable.num_tag_2);
		_big_num_tag = BitmapFactory.decodeResource(getResources(), R.drawable.big_num_tag);
	}

	/**
	 * Paints are rebuilt first because their text sizes depend on ListField. The toggle button is
	 * drawn again further down with the bitmap that matches the current mode.
	 */
	@Override
	public void onDraw(Canvas canvas){
		setmyPaint();
		_canvas = canvas;
		if(!isLoadingTeam){
			if(isLineupMsg){
				// Centres the message horizontally; for example, a canvas 720 wide and an image
				// 600 wide give a left edge of (720-600)/2 = 60.
				int width_img = canvas.getWidth()-_lineup_msg.getWidth();
				width_img  = width_img/2;
				canvas.drawBitmap(_lineup_msg,width_img, 0,null);
				//				back button
				canvas.drawBitmap(_back_button, null, back_rect, null);
			}else{
				//			Back ground
				canvas.drawBitmap(_pitch_bg,6*ratio, 0,null);
				//			back button
				canvas.drawBitmap(_back_button, null, back_rect, null);
				//			list/place button
				canvas.drawBitmap(_list_field_button, null, list_field_rect, null);
				//			total points & points circle
				if(_team != null){
					// pBig is reused for the header with a fixed 18-unit size, after which the
					// label is drawn in black and the points number in white over the tag bitmap.
					pBig.setColor(Color.BLACK);
					pBig.setTextSize(18*ratio);
					// back_rect is already in pixels, so only the offset 170 is scaled.
					_canvas.drawText("Total:", back_rect.left+170*ratio, (30)*ratio, pBig);
					canvas.drawBitmap(_big_num_tag,(230)*ratio, 9*ratio,pBig);
					pBig.setColor(Color.WHITE);
					pBig.setTextSize(18*ratio);
					canvas.drawText(_team.points,(230+35)*ratio,(30)*ratio,pBig);
					//			player field
					if(!ListField){
						// In field mode the button shows the list icon, which is the mode a tap
						// would switch to; list mode shows the field icon.
						_list_field_button = BitmapFactory.decodeResource(getResources(), R.drawable.list_btn);
						canvas.drawBitmap(_list_field_button, null, list_field_rect, null);
						layoutPlayers();
					}else{
						_list_field_button = BitmapFactory.decodeResource(getResources(), R.drawable.field_btn);
						canvas.drawBitmap(_list_field_button, null, list_field_rect, null);
						//				player List
						LayoutList();
					}
				}
			}
		}//end if is loading team
	}

	/**
	 * Both branches set the same values except pName and pPos, which are 13 and 12 on the pitch
	 * and 16 and 16 in the list, where rows have more room.
	 */
	public void setmyPaint(){

		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		pBig = new Paint(Paint.ANTI_ALIAS_FLAG);
		pPlain = new Paint(Paint.ANTI_ALIAS_FLAG);
		pName = new Paint(Paint.ANTI_ALIAS_FLAG);
		pPos = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointsWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(!ListField){
			//			painters for the field view
			p.setColor(Color.BLACK);
			p.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			p.setTextAlign(Align.CENTER);
			p.setTextSize(11*ratio);

			pBig.setColor(Color.BLACK);
			pBig.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pBig.setTextAlign(Align.CENTER);
			pBig.setTextSize(13*ratio);

			pPlain.setColor(Color.BLACK);
			pPlain.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pPlain.setTextAlign(Align.CENTER);
			pPlain.setTextSize(12*ratio);

			pointsWhite.setColor(Color.WHITE);
			pointsWhite.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pointsWhite.setTextAlign(Align.CENTER);
			pointsWhite.setTextSize(12*ratio);

			pName.setColor(Color.BLACK);
			pName.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pName.setTextAlign(Align.LEFT);
			pName.setTextSize(13*ratio);

			pPos.setColor(Color.GRAY);
			pPos.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pPos.setTextAlign(Align.CENTER);
			pPos.setTextSize(12*ratio);
		}else{
			p.setColor(Color.BLACK);
			p.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			p.setTextAlign(Align.CENTER);
			p.setTextSize(11*ratio);

			pBig.setColor(Color.BLACK);
			pBig.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pBig.setTextAlign(Align.CENTER);
			pBig.setTextSize(13*ratio);

			pPlain.setColor(Color.BLACK);
			pPlain.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pPlain.setTextAlign(Align.CENTER);
			pPlain.setTextSize(12*ratio);

			pointsWhite.setColor(Color.WHITE);
			pointsWhite.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pointsWhite.setTextAlign(Align.CENTER);
			pointsWhite.setTextSize(12*ratio);

			pName.setColor(Color.BLACK);
			pName.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pName.setTextAlign(Align.LEFT);
			pName.setTextSize(16*ratio);

			pPos.setColor(Color.GRAY);
			pPos.setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD));
			pPos.setTextAlign(Align.CENTER);
			pPos.setTextSize(16*ratio);
		}
	}

	/**
	 * Draws one row per entry of _team.players, with a top cap for the first row, a bottom cap for
	 * the last and a middle image for the rest. Each row records its hit rectangle in Plist and
	 * its player in players at the same index.
	 */
	private void LayoutList(){
		float _x = 18*ratio;
		int list_top =14;
		int list_cell_height = 37;
		float text_ver_pos = 22*ratio;
		float name_x_pos = 10*ratio;
		float pos_x_pos = 120*ratio;
		float team_x_pos = 175*ratio;
		float points_x_pos = 240*ratio;
		float rect_x = 280*ratio;
		float rect_y = 37*ratio;
		String name,pos,teamName;
		float _y;
		if(_team != null){

			//		get number of players form the formation
			if(_team.formation.equals("Simple")){
				// The array is sized from the formation rather than from the number of rows, so
				// its row indexes follow the order of _team.players.
				players =  new Player[9];
			}else{
				players =  new Player[11];
			}

			//		get the players from the team
			player  = new Player();
			ArrayList<Object> Allplayers = _team.players;
			Plist = new Rect[Allplayers.size()];
			for(int i=0;i < Allplayers.size();i++){
				// Rows start one cell below the list top; with a cell height of 37 and a top of
				// 14, row 0 sits at 51*ratio and row 2 at 125*ratio.
				_y = ((i+1)*list_cell_height+list_top)*ratio;
				if(i == 0){
					_canvas.drawBitmap(_list_top,_x,_y,null);
				}else if(i == Allplayers.size()-1){
					_canvas.drawBitmap(_list_bottom,_x,_y,null);
				}else{
					_canvas.drawBitmap(_list_cell_player,_x,_y,null);
				}
				// An entry that is a Team (a defence unit) is converted into a Player; if the cast
				// to Team fails, the entry is used as a Player directly.
				try{
					player = team2player((Team) Allplayers.get(i));
				}catch(Exception e){
					player = (Player) Allplayers.get(i);
				}
				players[i] = player;
				name = player.getInfo().getValue("lastName");
				pos = player.getInfo().getValue("position");
				teamName = player.getInfo().getValue("teamShortName");
				// Long last names are cut to their first ten characters so they stay clear of the
				// position column.
				if(name.length() > 10){
					name = name.substring(0, 10);
				}
				_canvas.drawText(name, (_x+name_x_pos), (_y+text_ver_pos), pName);
				_canvas.drawText(pos,(_x + pos_x_pos), (_y+text_ver_pos), pPos);
				_canvas.drawText(teamName, (_x + team_x_pos), (_y+text_ver_pos), pPos);

				// A bye takes precedence over the points value, and "(-)" is shown when points are
				// not to be shown yet.
				if(player.getInfo().getValue("isInByeStatus").equals("true")){
					_canvas.drawText("bye", (_x + points_x_pos + 0*ratio), (_y+text_ver_pos), pPos);
				}else if(player.getInfo().getValue("shouldShowPoints").equals("true")){
					_canvas.drawText(player.getInfo().getValue("points"), (_x + points_x_pos + 0*ratio), (_y+text_ver_pos), pPos);
				}else{
					_canvas.drawText("(-)", (_x + points_x_pos + 0*ratio), (_y+text_ver_pos), pPos);	
				}

				// The hit area spans the full 280 by 37 unit row, whatever width the row bitmap
				// has.
				Plist[i] = new Rect((int)_x, (int)_y, (int)(_x+rect_x), (int)(_y+rect_y));
			}//end for Allplayers
		}//end if _team not null
	}//end layout list

	/**
	 * Rebuilds the slot rectangles and the occupancy state for the current formation, draws each
	 * team entry in the first free slot whose label equals its position, then draws every slot
	 * that is still empty with just its label.
	 */
	public void layoutPlayers(){
		int _x;
		int _y;
		//		get number of players form the formation
		if(_team != null){
			if(_team.formation.equals("Simple")){
				for(int i=0;i < _simpleFormation.length;i++){
					_x = _simpleFormation_x[i];
					_y = _simpleFormation_y[i];
					rects[i] =  new Rect(
							(int)(_x*ratio),
							(int)(_y*ratio),
							(int)((_x+bg_size.x)*ratio),
							(int)((_y+bg_size.y)*ratio));
				}
				players =  new Player[9];
				positionsOccupied =  new boolean[9];
			}else{
				for(int i=0;i < _expertFormation.length;i++){
					_x = _expertFormation_x[i];
					_y = _expertFormation_y[i];
					rects[i] =  new Rect(
							(int)(_x*ratio),
							(int)(_y*ratio),
							(int)((_x+bg_size.x)*ratio),
							(int)((_y+bg_size.y)*ratio));
				}
				players =  new Player[11];
				positionsOccupied =  new boolean[11];
			}

			//		get the players from the team

			ArrayList<Object> Allplayers;
			// Declared outside the loops because index is still read after the slot search, to
			// choose the slot that gets drawn.
			int index;
			int i;
			if(_team.formation.equals("Simple")){
				Allplayers = _team.players;
				for(i=0;i < Allplayers.size();i++){
					// The outer catch skips any entry that throws while being matched or drawn.
					// For example, when no free slot matches, index ends at the array length, the
					// array read throws, and that entry is not drawn.
					try{
						player  = new Player();
						try{
							player = team2player((Team) Allplayers.get(i));
						}catch(Exception e){
							player = (Player) Allplayers.get(i);
						}
						if(player != null){
							for(index=0;index < _simpleFormation.length;index++){
								if( player.getInfo().getValue("position").equals(_simpleFormation[index]) && !positionsOccupied[index]){
									positionsOccupied[index] = true;
									players[index] = player;
									break;
								}
							}
							drawPlayer(index,players[index],_simpleFormation_x[index],_simpleFormation_y[index],false,bg_size);
						}
					}catch(Exception e){
					}
				}
				for(i=0;i < positionsOccupied.length;i++){
					if(!positionsOccupied[i]){
						drawPlayer(i,null,_simpleFormation_x[i],_simpleFormation_y[i],false,bg_size);
					}
				}
			}else{
				// Expert teams read their list through getPlayers and treat every entry as a
				// Player, with no conversion from Team.
				Allplayers = _team.getPlayers();
				for(i=0;i < 11;i++){
					try{
						player  = new Player();
						player = (Player) Allplayers.get(i);
						if(player != null){
							for(index=0;index < 11;index++){
								if( player.getInfo().getValue("position").equals(_expertFormation[index]) && !positionsOccupied[index]){
									positionsOccupied[index] = true;
									players[index] = player;
									break;
								}
							}
							drawPlayer(index,players[index],_expertFormation_x[index],_expertFormation_y[index],false,bg_size);
						}
					}catch(Exception e){
					}
				}
				for(i=0;i < positionsOccupied.length;i++){
					if(!positionsOccupied[i]){
						drawPlayer(i,null,_expertFormation_x[i],_expertFormation_y[i],false,bg_size);
					}
				}
			}

		}//end if _team not null
	}

	/**
	 * The card rectangle is computed in unscaled units, and every draw position is derived from it
	 * and then scaled. Example: the simple QB at (115,260) gives a card from (115,260) to
	 * (208,313), whose centre x of 161 places the name at (161-6-4)*ratio.
	 */
	private void drawPlayer(int formIndex, Player player, int _x, int _y,boolean showAlert,Point bg_size){
		// Only this unscaled rect is used for offsets; ratioRect is the one actually drawn.
		Rect rect =  new Rect(_x, _y, (_x+bg_size.x),(_y+bg_size.y));
		Rect ratioRect =  new Rect((int)(_x*ratio), (int)(_y*ratio), (int)((_x+bg_size.x)*ratio),(int)((_y+bg_size.y)*ratio));
		_canvas.drawBitmap(_player_bg,null, ratioRect, null);
		int xoffset = 6;
		int yoffset = 6;
		if(player != null){
			String name = player.getInfo().getValue("lastName");
			String pos = player.getInfo().getValue("position");
			// Names longer than seven characters become their first five plus "..."; for example,
			// "Anderson" becomes "Ander...".
			if(name.length() > 7){
				name = name.substring(0, 5)+"...";
			}
			_canvas.drawText(name, (rect.centerX()-xoffset-4)*ratio, (rect.centerY()-yoffset)*ratio, pName);
			_canvas.drawText(pos,(rect.centerX())*ratio, (rect.centerY()+5)*ratio, pPos);

			String helmetUrl = player.getInfo().getValue("teamHelmetUrl");
			// The helmet URL is lowercased to match the table keys; a null URL goes through as a
			// null key and gets the fallback image.
			Bitmap bm = loadImage(helmetUrl == null ? null : helmetUrl.toLowerCase());
			//			set photo
			_canvas.drawBitmap(bm, null,
					new Rect(
							(int)((rect.left+xoffset+1)*ratio), (int)((rect.top+yoffset+2)*ratio), 
							(int)((rect.left+xoffset + photo_size.x)*ratio), (int)((rect.top+yoffset+ photo_size.y)*ratio)),
							null);
			//			set point
			Paint currTextPaint = pointsWhite;
			// Finished teams get white 10-unit points on the first tag image, while others get
			// black points on the second tag.
			if(player.getInfo().getValue("didTeamFinishedPlaying").equals("true")){
				currTextPaint.setTextSize(10*ratio);
				_canvas.drawBitmap(_player_num_tag, (rect.right-30)*ratio, (rect.top-yoffset-4)*ratio,null);
			}else{
				currTextPaint = pPlain;
				_canvas.drawBitmap(_player_num_tag2, (rect.right-30)*ratio, (rect.top-yoffset-4)*ratio,null);
			}
			if(player.getInfo().getValue("shouldShowPoints").equals("true")){
				_canvas.drawText(player.getInfo().getValue("points"), (rect.right-11)*ratio, (rect.top+yoffset-2)*ratio,currTextPaint);
			}else{
				_canvas.drawText("(-)", (rect.right-10)*ratio, (rect.top+yoffset-2)*ratio,currTextPaint);		
			}
			// A bye covers the points badge with the second tag and draws "bye" over it, after the
			// points have already been drawn.
			if(player.getInfo().getValue("isInByeStatus").equals("true")){
				_canvas.drawBitmap(_player_num_tag2, (rect.right-30)*ratio, (rect.top-yoffset-4)*ratio,null);
				_canvas.drawText("bye", (rect.right-11)*ratio, (rect.top+yoffset-2)*ratio,pPlain);
			}
			if(player.getInfo().getValue("isStar").equals("true")){
				_canvas.drawBitmap(_captain_icon, (rect.left-10)*ratio, (rect.top-10)*ratio,null);
			}
		}else{
			// An empty slot shows only its position label, which is looked up in the table for the
			// current formation.
			if(_team.formation.equals("Simple")){
				_canvas.drawText(_simpleFormation[formIndex], (rect.centerX()-xoffset)*ratio, (rect.centerY()-yoffset)*ratio, pName);
			}else{
				_canvas.drawText(_expertFormation[formIndex], (rect.centerX()-xoffset)*ratio, (rect.centerY()-yoffset)*ratio, pName);
			}
		}
	}

	/**
	 * Every event is reported as handled, so this view keeps receiving the whole gesture after
	 * ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int _x = (int)event.getX();
		int _y = (int)event.getY();
		Rect r = back_rect;
		if(_team != null){
			// ACTION_DOWN only records its position, and all actions are decided on ACTION_UP.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				_downX = _x;
				_downY = _y;
				return true;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				//			back button
				if(_x > r.left && _x < r.right && _y > r.top-8 && _y < r.bottom+20){
					_callBack_comp.backToStanding();
					return true;
				}
				//			list member button
				r = list_field_rect;
				// The buttons accept taps from 8 pixels above to 20 pixels below their drawn
				// rectangle, which widens the touch target vertically.
				if(_x > r.left && _x < r.right && _y > r.top-8 && _y < r.bottom+20){
					if(ListField){
						ListField = false;
						invalidate();
						return true;
					}else{
						ListField = true;
						invalidate();
						return true;
					}
				}

				// Hit tests use the rectangles of the mode that was drawn last, so an index in
				// Plist or rects points to the same entry in players.
				if(ListField){
					//			touch a player
					for(int i=0;i < Plist.length; i++){
						r =  new Rect(0, 0, 0, 0);
						if(Plist[i] != null){
							r = Plist[i];
							//			Checks if down event is in the player and if the up event is in the player
							if(_x >r.left && _x < r .right && _y > r.top && _y < r.bottom && _downX > r.left
									&& _downX < r .right && _downY > r.top && _downY < r.bottom){
								_callBack_comp.touchPlayer(players[i],i);
								return true;
							}
						}
					}//end for players
				}else{
					//				touch a player
					for(int i=0;i < players.length; i++){
						// A slot with no rectangle gets an empty one, which no point can fall
						// strictly inside.
						r =  new Rect(0, 0, 0, 0);
						if(rects[i] != null){
							r = rects[i];
						}
						//			Checks if down event is in the player and if the up event is in the player
						if(_x >r.left && _x < r .right && _y > r.top && _y < r.bottom && _downX > r.left
								&& _downX < r .right && _downY > r.top && _downY < r.bottom){
							_callBack_comp.touchPlayer(players[i],i);
							return true;
						}
					}//end for players
				}//end else List Field
			}//end if event UP
		}//end if team not null
		// The lineup message screen has no team, so only the back button is tested; r is still
		// back_rect here when _team is null.
		if(isLineupMsg && event.getAction() == MotionEvent.ACTION_UP){
			//			back button
			if(_x > r.left && _x < r.right && _y > r.top-8 && _y < r.bottom+20){
				_callBack_comp.backToStanding();
			}
		}
		return true;
	}//end ON touch event

	/**
	 * Turns a team entry into a Player that shares the team's events, stats and info object.
	 * Writes to team.info therefore show up through both. The entry is forced to position DST,
	 * marked as not a star, and its name is copied into lastName so the drawing code can read it
	 * like any other player.
	 */
	public Player team2player(Team team){
		Player res = new Player();

		res.events = team.events;
		res.PlayerStats = team.TeamStats;
		team.info.putValue("playerDidntPlayRemark", "");
		team.info.putValue("position", "DST");
		team.info.putValue("isStar", "false");
		team.info.putValue("lastName", team.info.getValue("name"));
		res.info = team.info;

		return res;
	}

	//	loading images 
	public Bitmap loadImage(String key){
		// The key must equal one of the table keys exactly, such as "hlm-gb.png".
		return getImage(key);
	}

	/**
	 * The table is built only on the first call; later calls find it non-null and return at once.
	 */
	public void setImages(){
		if(hashtable == null){ 
			hashtable = new Hashtable<String, Integer>();
			//	nfl helmets
			hashtable.put("hlm-ari.png", R.drawable.hlm_ari);
			hashtable.put("hlm-atl.png", R.drawable.hlm_atl);
			hashtable.put("hlm-bal.png", R.drawable.hlm_bal);
			hashtable.put("hlm-buf.png", R.drawable.hlm_buf);
			hashtable.put("hlm-car.png", R.drawable.hlm_car);
			hashtable.put("hlm-chi.png", R.drawable.hlm_chi);
			hashtable.put("hlm-cin.png", R.drawable.hlm_cin);
			hashtable.put("hlm-cle.png", R.drawable.hlm_cle);
			hashtable.put("hlm-dal.png", R.drawable.hlm_dal);
			hashtable.put("hlm-den.png", R.drawable.hlm_den);
			hashtable.put("hlm-det.png", R.drawable.hlm_det);
			hashtable.put("hlm-gb.png", R.drawable.hlm_gb);
			hashtable.put("hlm-hou.png", R.drawable.hlm_hou);
			hashtable.put("hlm-ind.png", R.drawable.hlm_ind);
			hashtable.put("hlm-jac.png", R.drawable.hlm_jac);
			hashtable.put("hlm-kc.png", R.drawable.hlm_kc);
			hashtable.put("hlm-mia.png", R.drawable.hlm_mia);
			hashtable.put("hlm-min.png", R.drawable.hlm_min);
			hashtable.put("hlm-ne.png", R.drawable.hlm_ne);
			hashtable.put("hlm-no.png", R.drawable.hlm_no);
			hashtable.put("hlm-nyg.png", R.drawable.hlm_nyg);
			hashtable.put("hlm-nyj.png", R.drawable.hlm_nyj);
			hashtable.put("hlm-oak.png", R.drawable.hlm_oak);
			hashtable.put("hlm-phi.png", R.drawable.hlm_phi);
			hashtable.put("hlm-pit.png", R.drawable.hlm_pit);
			hashtable.put("hlm-sd.png", R.drawable.hlm_sd);
			hashtable.put("hlm-sea.png", R.drawable.hlm_sea);
			hashtable.put("hlm-sf.png", R.drawable.hlm_sf);
			hashtable.put("hlm-stl.png", R.drawable.hlm_stl);
			hashtable.put("hlm-tb.png", R.drawable.hlm_tb);
			hashtable.put("hlm-ten.png", R.drawable.hlm_ten);
			hashtable.put("hlm-was.png", R.drawable.hlm_was);
		}
	}

	public Bitmap getImage(String key){
		Bitmap bitmap;
		try {
			setImages();
			// Any failure falls through to the catch, for example a null key, or a key not in the
			// table, which makes the Integer unbox throw.
			int imgId = hashtable.get(key);
			bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_add);
		}
		return bitmap;
	}
}
