/*
 * Draws a fantasy team as position slots over a pitch bitmap and turns taps on those slots into
 * callbacks. The team's formation value picks one of two layouts: "1" gives nine slots and
 * anything else gives eleven. Each slot is placed by parallel label, x and y arrays in unscaled
 * units, which are multiplied by the screen density. onDraw saves the canvas and calls
 * layoutPlayers, which rebuilds the slot rectangles, the players array and the positionsOccupied
 * flags and draws each slot through drawPlayer. onTouchEvent reads those same three arrays, so a
 * tap maps to a player only after a layout has been drawn.
 */
package com.dradavel.rush.team;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

/**
 * Draws a fantasy team on a pitch image, one slot per formation position, and reports taps on a
 * slot back to the TeamsActivity set through setCallBack.
 */
public class TeamView extends View {

	/**
	 * Receives touchPlayer calls from onTouchEvent. It is used without a null check, so it must be
	 * set through setCallBack before the first tap on a slot.
	 */
	private TeamsActivity						_callBack_comp;

	public boolean								toRefresh		= true;
	public boolean								isLineupMsg		= false;
	/**
	 * While true, onDraw draws nothing at all. TeamsActivity sets it during background updates and
	 * clears it once the team is ready.
	 */
	public boolean								isLoadingTeam	= true;
	private RushApplication						RushApp;

	/**
	 * Slot size in unscaled units: each slot spans 93 by 53 from its formation x and y before
	 * being multiplied by ratio.
	 */
	private Point								bg_size			= new Point( 93, 53 );
	/**
	 * Size of the helmet or add icon inside a slot, in unscaled units.
	 */
	private Point								photo_size		= new Point( 26, 26 );
	private Bitmap								_pitch_bg;
	private Bitmap								_player_bg;
	private Bitmap								_captain_icon;
	private Bitmap								_player_add;
	/**
	 * Screen density from DisplayMetrics, and every unscaled coordinate is multiplied by it. With
	 * a density of 2, the slot at x 115 starts at pixel 230.
	 */
	final float									ratio;
	/**
	 * Holds the canvas of the current onDraw call so drawPlayer can draw without taking it as a
	 * parameter.
	 */
	private Canvas								_canvas			= null;
	/**
	 * Slot labels for the nine-slot layout. Index i here matches index i in the x and y arrays,
	 * rects, players and positionsOccupied.
	 */
	private String[]							_simpleFormation =
																{ "DST", "WR", "WR", "WR", "TE", "QB", "RB",
																	"RB", "K" };
	private int[]								_simpleFormation_x =
																{ 115, 25, 198, 40, 180, 115, 40, 180,
																	198 };
	private int[]								_simpleFormation_y =
																{ 20, 90, 90, 160, 160, 230, 300, 300,
																	370 };
	/**
	 * Labels for the eleven-slot layout, used when formation is not "1". The same parallel-index
	 * rule applies as for the nine-slot arrays.
	 */
	private String[]							_expertFormation =
																{ "DB", "LB", "LB", "DL", "WR", "TE",
																	"WR", "QB", "RB", "RB", "K" };
	private int[]								_expertFormation_x =
																{ 110, 10, 210, 110, 5, 110, 210, 110, 40,
																	180, 210 };
	private int[]								_expertFormation_y =
																{
																		20, 80, 80, 140, 200, 200,
																		200, 260, 320, 320, 380 };

	/**
	 * Scaled hit areas, one per slot, sized for the larger layout. In the nine-slot layout only
	 * the first nine are rebuilt.
	 */
	private Rect[]								rects			= new Rect[11];
	public ArrayList<Object>					_pos;
	private int									_downX;
	private int									_downY;
	private Rect								back_rect;

	private Paint								p;
	private Paint								pBig;
	private Paint								pPlain;
	private Paint								pointsWhite;
	private Paint								pName;
	private Paint								pPos;
	/**
	 * Scratch reference that layoutPlayers reuses for the player currently being placed.
	 */
	public Player								player;
	public FantasyTeam							_team;
	/**
	 * Player drawn in each slot, or null. It is rebuilt on each layout and read by onTouchEvent.
	 */
	private Player[]							players;
	/**
	 * Per-slot flag, set when a player claims a slot, so two players with the same position go to
	 * different slots.
	 */
	private boolean[]							positionsOccupied;

	public TeamView(Context context, AttributeSet attrs) {
		// The context must be an Activity whose application is a RushApplication, because the
		// constructor casts it to reach the helmet image loader.
		super( context, attrs );

		// get the application.
		RushApp = (RushApplication) ( (Activity) context ).getApplication();
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		ratio = metrics.density;

		back_rect = new Rect( (int) ( 19 * ratio ), (int) ( 11 * ratio ), (int) ( 86 * ratio ),
				(int) ( 41 * ratio ) );

		toRefresh = true;

		// Each bitmap is decoded once here and reused on every draw.
		_pitch_bg = BitmapFactory.decodeResource( getResources(), R.drawable.teams_pitch_bg );
		_player_bg = BitmapFactory.decodeResource( getResources(), R.drawable.player_bg );
		_captain_icon = BitmapFactory.decodeResource( getResources(), R.drawable.captain_icon );
		_player_add = BitmapFactory.decodeResource( getResources(), R.drawable.player_add );

		// Text sizes below are in unscaled points multiplied by ratio, so text keeps its size
		// across densities. pName is left aligned; the other paints are centered.
		p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setColor( Color.BLACK );
		p.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ),
				Typeface.BOLD ) );
		p.setTextAlign( Paint.Align.CENTER );
		p.setTextSize( 11 * ratio );
		pBig = new Paint( Paint.ANTI_ALIAS_FLAG );
		pBig.setColor( Color.BLACK );
		pBig.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ), Typeface.BOLD ) );
		pBig.setTextAlign( Paint.Align.CENTER );
		pBig.setTextSize( 13 * ratio );

		pPlain = new Paint( Paint.ANTI_ALIAS_FLAG );
		pPlain.setColor( Color.BLACK );
		pPlain.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.NORMAL ),
				Typeface.NORMAL ) );
		pPlain.setTextAlign( Paint.Align.CENTER );
		pPlain.setTextSize( 11 * ratio );

		pointsWhite = new Paint( Paint.ANTI_ALIAS_FLAG );
		pointsWhite.setColor( Color.WHITE );
		pointsWhite.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ),
				Typeface.BOLD ) );
		pointsWhite.setTextAlign( Paint.Align.CENTER );
		pointsWhite.setTextSize( 11 * ratio );

		pName = new Paint( Paint.ANTI_ALIAS_FLAG );
		pName.setColor( Color.BLACK );
		pName.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ), Typeface.BOLD ) );
		pName.setTextAlign( Paint.Align.LEFT );
		pName.setTextSize( 12 * ratio );

		pPos = new Paint( Paint.ANTI_ALIAS_FLAG );
		pPos.setColor( Color.GRAY );
		pPos.setTypeface( Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ), Typeface.BOLD ) );
		pPos.setTextAlign( Paint.Align.CENTER );
		pPos.setTextSize( 12 * ratio );
	}

	public void setCallBack(TeamsActivity callBack) {
		_callBack_comp = callBack;
	}

	/**
	 * Only stores the team. The view shows the change only after it is invalidated, which
	 * TeamsActivity does in returnUpdate.
	 */
	public void setTeam(FantasyTeam team) {
		_team = team;

	}

	/**
	 * Only clears the slot; positionsOccupied stays set until the next layout rebuilds both arrays.
	 */
	public void RemPlayer(int index) {
		Log.v( "TeamView", index + "" );
		// The catch absorbs the exception thrown when no layout has built players yet or when the
		// index is outside the current layout.
		try {
			player = new Player();
			players[index] = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Saved for drawPlayer, which draws correctly only during this call.
		_canvas = canvas;

		if ( !isLoadingTeam ) {
			// The pitch is drawn first, offset 3 units right, so the slots land on top of it.
			canvas.drawBitmap( _pitch_bg, 3 * ratio, 0, null );
			if ( _team != null )
				layoutPlayers();
		}
	}

	/**
	 * Rebuilds rects, players and positionsOccupied from _team and draws each slot. It only works
	 * inside onDraw, because drawPlayer draws on the saved canvas.
	 */
	public void layoutPlayers() {
		ArrayList<Object> Allplayers;
		int i;
		int j;

		if ( _team == null )
			return;

		// Formation "1" selects the nine-slot layout; any other value selects the eleven-slot one.
		if ( _team.info.getValue( "formation" ).equals( "1" ) ) {

			for (i = 0; i < 9; i++) {
				// Example: slot 0 at (115, 20) with a ratio of 2 becomes the rect (230, 40, 416,
				// 146).
				rects[i] =
						new Rect( (int) ( _simpleFormation_x[i] * ratio ),
								(int) ( _simpleFormation_y[i] * ratio ),
								(int) ( ( _simpleFormation_x[i] + bg_size.x ) * ratio ),
								(int) ( ( _simpleFormation_y[i] + bg_size.y ) * ratio ) );
			}

			positionsOccupied = new boolean[] { false, false, false, false, false, false, false, false, false };

			Allplayers = _team.players;
			players = new Player[] { null, null, null, null, null, null, null, null, null };

			if ( Allplayers.size() > 0 ) {
				player = new Player();
				// The first list entry is treated as the defense. team2player converts it when it
				// is a Team; when that cast fails, the catch uses the entry as a Player.
				try {
					// Team -> player
					player = team2player( (Team) Allplayers.get( 0 ) );
				} catch (Exception e) {
					player = (Player) Allplayers.get( 0 );
				}
				if ( player != null ) {
					// A DST entry always takes slot 0 and has its position, star flag and display
					// name set here. Any other first entry is matched by position like the rest.
					if ( !player.info.getValue( "position" ).equalsIgnoreCase( "DST" ) ) {
						// Takes the first free slot with a matching position. If none matches, i
						// ends at 9 and the player is not drawn.
						for (i = 0; i < 9; i++) {
							if ( player.getInfo().getValue( "position" ).equals( _simpleFormation[i] ) && !positionsOccupied[i] ) {
								players[i] = player;
								positionsOccupied[i] = true;
								break;
							}
						}
						if ( i < 9 )
							drawPlayer( i, player, _simpleFormation_x[i], _simpleFormation_y[i], false, bg_size );
					} else {
						positionsOccupied[0] = true;
						players[0] = player;
						player.info.putValue( "position", "DST" );
						player.info.putValue( "isStar", "false" );
						player.info.putValue( "lastName", player.info.getValue( "name" ) );
						drawPlayer( 0, player, _simpleFormation_x[0], _simpleFormation_y[0], false, bg_size );
					}
				}
				// Entries 1 to 8 each take the first free slot whose label equals their position.
				// An index past the end of the list throws and the empty catch moves on, so a
				// short list leaves the later slots empty.
				for (i = 1; i < 9; i++) {
					try {
						player = new Player();
						player = (Player) Allplayers.get( i );
						if ( player != null ) {
							for (j = 0; j < 9; j++) {
								if ( player.getInfo().getValue( "position" ).equals( _simpleFormation[j] ) && !positionsOccupied[j] ) {
									positionsOccupied[j] = true;
									players[j] = player;
									break;
								}
							}
							drawPlayer( j, player, _simpleFormation_x[j], _simpleFormation_y[j], false, bg_size );
						}
					} catch (Exception e) { }
				}
			}

			// Every slot not claimed above gets the add icon and its position label.
			for (i = 0; i < 9; i++) {
				if ( !positionsOccupied[i] ) {
					drawPlayer( i, null, _simpleFormation_x[i], _simpleFormation_y[i], false, bg_size );
				}
			}

		} else {
			// In the eleven-slot layout every list entry, including the first, is placed by
			// position with no Team conversion.
			for (i = 0; i < 11; i++) {
				rects[i] =
						new Rect( (int) ( _expertFormation_x[i] * ratio ),
								(int) ( _expertFormation_y[i] * ratio ),
								(int) ( ( _expertFormation_x[i] + bg_size.x ) * ratio ),
								(int) ( ( _expertFormation_y[i] + bg_size.y ) * ratio ) );
			}

			players = new Player[] { null, null, null, null, null, null, null, null, null, null, null };
			positionsOccupied = new boolean[] { false, false, false, false, false, false, false, false, false, false, false };

			Allplayers = _team.getPlayers();
			for (i = 0; i < 11; i++) {
				try {
					player = new Player();
					player = (Player) Allplayers.get( i );
					if ( player != null ) {
						for (j = 0; j < 11; j++) {
							if ( player.getInfo().getValue( "position" ).equals( _expertFormation[j] ) && !positionsOccupied[j] ) {
								positionsOccupied[j] = true;
								players[j] = player;
								break;
							}
						}
						drawPlayer( j, players[j], _expertFormation_x[j], _expertFormation_y[j], false, bg_size );
					}
				} catch (Exception e) { }
			}

			for (i = 0; i < 11; i++) {
				if ( !positionsOccupied[i] ) {
					drawPlayer( i, null, _expertFormation_x[i], _expertFormation_y[i], false, bg_size );
				}
			}

		}

	}

	/**
	 * Draws one slot at unscaled (_x, _y). rect keeps the unscaled bounds used for text and icon
	 * offsets, and ratioRect is the scaled background area.
	 */
	private void drawPlayer(int formIndex, Player player, int _x, int _y, boolean showAlert, Point bg_size) {
		Bitmap bm;
		String pos;
		String name;
		int xy;
		Rect rect = new Rect( _x, _y, ( bg_size.x + _x ), ( bg_size.y + _y ) );
		Rect ratioRect =
				new Rect( (int) ( _x * ratio ), (int) ( _y * ratio ), (int) ( ( bg_size.x + _x ) * ratio ),
						(int) ( ( bg_size.y + _y ) * ratio ) );
		_canvas.drawBitmap( _player_bg, null, ratioRect, null );
		// Inner padding, in unscaled units, for the name, the helmet and the empty-slot label.
		xy = 6;

		if ( player != null ) {
			name = player.getInfo().getValue( "lastName" );
			pos = player.getInfo().getValue( "position" );
			// Names longer than seven characters become their first five characters plus an
			// ellipsis, so "Williams" (8) becomes "Willi...". A seven-letter name is kept whole.
			if ( name.length() > 7 ) {
				name = name.substring( 0, 5 ) + "...";
			}
			// pName is left aligned, so the name starts 10 units left of the slot center. For a
			// slot at x 115 the center is 161, so the name starts at 151 before scaling.
			_canvas.drawText( name, ( rect.centerX() - xy - 4 ) * ratio,
					( rect.centerY() - xy ) * ratio, pName );
			_canvas.drawText( pos, rect.centerX() * ratio,
					( rect.centerY() + 5 ) * ratio, pPos );
			// The helmet is fetched through RushApplication.loadImage using the lowercased
			// teamHelmetUrl. It is scaled into the photo area at the slot's top left.
			bm = RushApp.loadImage( player.getInfo().getValue( "teamHelmetUrl" ).toLowerCase() );
			_canvas.drawBitmap( bm, null,
					new Rect( (int) ( ( rect.left + xy - 1 ) * ratio ),
							(int) ( ( rect.top + xy + 2 ) * ratio ),
							(int) ( ( rect.left + xy + photo_size.x ) * ratio ),
							(int) ( ( rect.top + xy + photo_size.y ) * ratio ) ), null );
			// Star players get the captain icon 10 units above and left of the slot corner, so the
			// icon overlaps the slot edge.
			if ( player.getInfo().getValue( "isStar" ).equals( "true" ) ) {
				_canvas.drawBitmap( _captain_icon, ( rect.left - 10 ) * ratio,
						( rect.top - 10 ) * ratio, null );
			}

		} else {
			// An empty slot is marked free again, so onTouchEvent reports it as an empty position.
			positionsOccupied[formIndex] = false;
			_canvas.drawBitmap( _player_add, null,
					new Rect( (int) ( ( rect.left + xy ) * ratio ), (int) ( ( rect.top + xy ) * ratio ),
							(int) ( ( rect.left + xy + photo_size.x ) * ratio ),
							(int) ( ( rect.top + xy + photo_size.y ) * ratio ) ), null );
			// The label is the slot's formation position, taken from the array of the current
			// layout.
			if ( _team.info.getValue( "formation" ).equals( "1" ) ) {
				_canvas.drawText( _simpleFormation[formIndex],
						( rect.centerX() - xy ) * ratio,
						( rect.centerY() - xy ) * ratio, pName );
			} else {
				_canvas.drawText( _expertFormation[formIndex],
						( rect.centerX() - xy ) * ratio,
						( rect.centerY() - xy ) * ratio, pName );
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts only when both the down point and the up point fall strictly inside the
		// same slot rect. A drag from one slot to another triggers nothing.
		int _x = (int) event.getX();
		int _y = (int) event.getY();
		Rect r;

		// Before a team is set, events are consumed but ignored.
		if ( _team == null )
			return true;

		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			_downX = _x;
			_downY = _y;
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			if ( players != null ) {
				for (int i = 0; i < players.length; i++) {
					// A slot without a rect gets an empty rect, which no point can be strictly
					// inside.
					r = new Rect( 0, 0, 0, 0 );
					if ( rects[i] != null ) {
						r = rects[i];
					}
					if ( _x > r.left && _x < r.right && _y > r.top && _y < r.bottom ) {
						if ( _downX > r.left && _downX < r.right && _downY > r.top
								&& _downY < r.bottom ) {

							if ( _team.info.getValue( "formation" ).equals( "1" ) ) {
								// An occupied slot passes its player, so TeamsActivity opens the
								// player view. Otherwise null is passed and the player list for
								// that position opens.
								if ( players[i] != null && positionsOccupied[i] ) {
									_callBack_comp
											.touchPlayer( players[i], _simpleFormation[i], i );
									return true;
								} else {
									_callBack_comp.touchPlayer( null, _simpleFormation[i], i );
									return true;
								}
							} else {
								if ( players[i] != null && positionsOccupied[i] ) {
									_callBack_comp
											.touchPlayer( players[i], _expertFormation[i], i );
									return true;
								} else {
									_callBack_comp.touchPlayer( null, _expertFormation[i], i );
									return true;
								}
							}
						}
					}
				}
				return true;
			} else {
				// When no layout has built players yet, any matched slot is reported as empty.
				for (int i = 0; i < rects.length; i++) {
					r = new Rect( 0, 0, 0, 0 );
					if ( rects[i] != null ) {
						r = rects[i];
					}
					if ( _x > r.left && _x < r.right && _y > r.top && _y < r.bottom ) {
						if ( _downX > r.left && _downX < r.right && _downY > r.top
								&& _downY < r.bottom ) {

							if ( _team.info.getValue( "formation" ).equals( "1" ) ) {
								_callBack_comp.touchPlayer( null, _simpleFormation[i], i );
							} else {
								_callBack_comp.touchPlayer( null, _expertFormation[i], i );
							}
						}
					}
				}
			}

		}

		// Returning true for every event, including ACTION_DOWN, keeps the following ACTION_UP
		// delivered to this view.
		return true;
	}

	/**
	 * Wraps a Team as a Player for the defense slot. Events and stats are shared. The Team's own
	 * info map is updated in place with the DST position, a star flag of "false", an empty remark
	 * and lastName copied from name, and that map is then shared with the new Player.
	 */
	public Player team2player(Team team) {
		Player res = new Player();

		res.events = team.events;
		res.PlayerStats = team.TeamStats;
		team.info.putValue( "playerDidntPlayRemark", "" );
		team.info.putValue( "position", "DST" );
		team.info.putValue( "isStar", "false" );
		team.info.putValue( "lastName", team.info.getValue( "name" ) );
		res.info = team.info;
		return res;
	}

}
