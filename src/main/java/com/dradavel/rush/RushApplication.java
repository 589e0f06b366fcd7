/*
 * Keeps process-wide state that screens pass to one another: each field is a slot that one
 * activity sets and a later one reads. For example, GameChooserActivity stores the chosen game
 * with setGame, and PlayerEventsActivity reads getPlayer. Setters store the reference as given and
 * getters return that same reference, so callers share lists and arrays rather than getting
 * copies. It also owns a lazily built table from helmet file names to drawable ids. getImage fills
 * that table on first use and decodes the matching bitmap, falling back to a default drawable on
 * any failure.
 */
package com.dradavel.rush;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.Round;

import java.util.ArrayList;
import java.util.Hashtable;

public class RushApplication extends Application {

	/**
	 * These are plain slots with no validation. Each stays null, or false, until its setter runs,
	 * so a reader may find it unset.
	 */
	private String competitionId;
	private String exceptionValue;
	private boolean isForceDisplay;
	private boolean isDisplayOnly;
	private String message;
	private boolean isStandingSelected;
	private Round round;
	private User user;
	private String position;
	private ArrayList<Object> teams;
	private ArrayList<Object> current;
	private ArrayList<Object> history;
	private Competition competition;
	private FantasyTeam team;
	private Game game;
	private Player player;
	private ArrayList<Object> games;
	private Player[] players;
	
	/**
	 * Maps a helmet file name to a drawable id. It is null until setImages first runs, then holds
	 * 32 entries whose lower-case keys, such as "hlm-gb.png", are matched case-sensitively.
	 */
	private Hashtable<String,Integer> hashtable;
	
	private DataSync ds;


	public String getCompetitionId() {
		return competitionId;
	}
	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}
	public String getExceptionValue() {
		return exceptionValue;
	}
	public void setExceptionValue(String exceptionValue) {
		this.exceptionValue = exceptionValue;
	}
	public boolean isForceDisplay() {
		return isForceDisplay;
	}
	public void setForceDisplay(boolean isForceDisplay) {
		this.isForceDisplay = isForceDisplay;
	}
	public boolean isDisplayOnly() {
		return isDisplayOnly;
	}
	public void setDisplayOnly(boolean isDisplayOnly) {
		this.isDisplayOnly = isDisplayOnly;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isStandingSelected() {
		return isStandingSelected;
	}
	public void setStandingSelected(boolean isStandingSelected) {
		this.isStandingSelected = isStandingSelected;
	}
	public Round getRound() {
		return round;
	}
	public void setRound(Round round) {
		this.round = round;
	}
	/**
	 * Returns the value stored by setUser. The getter and setter names differ, so search for both
	 * when tracing where the user is set.
	 */
	public User getLoggedUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public ArrayList<Object> getTeams() {
		return teams;
	}
	public void setTeams(ArrayList<Object> teams) {
		this.teams = teams;
	}
	public ArrayList<Object> getCurrent() {
		return current;
	}
	public void setCurrent(ArrayList<Object> current) {
		this.current = current;
	}
	public ArrayList<Object> getHistory() {
		return history;
	}
	public void setHistory(ArrayList<Object> history) {
		this.history = history;
	}
	public Competition getCompetition() {
		return competition;
	}
	public void setCompetition(Competition competition) {
		this.competition = competition;
	}
	public FantasyTeam getTeam() {
		return team;
	}
	public void setTeam(FantasyTeam team) {
		this.team = team;
	}
	public Game getGame() {
		return this.game;
	}
	public void setGame(Game game) {
		this.game = game;
	}
	public Player getPlayer() {
		return this.player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}
	public ArrayList<Object> getGames() {
		return games;
	}
	public void setGames(ArrayList<Object> games) {
		this.games = games;
	}
	public Player[] getPlayers() {
		return players;
	}
	public void setPlayers(Player[] players) {
		this.players = players;
	}
	
	/**
	 * Does an exact, case-sensitive key check on the helmet table. It does not call setImages
	 * itself, so setImages or getImage must have run first, because the table is null until then.
	 */
	public boolean hashContainsKey(String key)	{
		boolean isContains = false;
		
		if (this.hashtable.containsKey(key))
			isContains = true;
		
		return isContains;
	}
	
	/**
	 * Gives the same result as getImage for the same key.
	 */
	public Bitmap loadImage(String key)	{
		return getImage(key);
	}
	
	/**
	 * Only the first call builds the table. Later calls see it is non-null and leave its entries
	 * unchanged, so calling this repeatedly is harmless.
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
	 * Makes sure the table exists, then decodes the drawable for the key. An unknown key makes
	 * Hashtable.get return null, and unboxing that null into int throws NullPointerException. A
	 * null key makes Hashtable.get throw. Both cases reach the catch, which decodes player_add
	 * instead. So "hlm-gb.png" gives hlm_gb, while "HLM-GB.png" gives player_add.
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

	public DataSync getDs() {
		return ds;
	}
	public void setDs(DataSync ds) {
		this.ds = ds;
	}
}
