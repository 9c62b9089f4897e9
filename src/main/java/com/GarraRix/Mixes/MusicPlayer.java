/*
 * Runs the playback screen for one mix: it reads the track list from the launching intent's
 * bundle, shows the current track, and drives a separate playback service (myPlayService) by
 * starting and stopping it with an Intent extra. The service reports back through two broadcasts:
 * one carries seek position, duration and buffer percentage for updateUI, and the other carries a
 * status code that showPD turns into spinner, button and track-change actions. Button taps and
 * seek-bar drags go back to the service as broadcasts. Background tasks fetch a reflected cover
 * image and the first Wikipedia paragraph for the artist, and the Facebook, Twitter and Localytics
 * calls handle sharing and event tagging.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.localytics.android.LocalyticsSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as its own seek-bar listener and as the click listener for the play, next and previous
 * buttons.
 */
public class MusicPlayer extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {


	//========================================== VARIABLES =====================================================================================
	//Declare variables
			//Buttons
	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton previousButton;
			//Displays
	private ImageView ivMixCover;
			//Text views
	private  TextView  ma_tvTrackTitle;
	private TextView tvDj;
	private TextView tvTitle;
	private TextView tvTrackNos;
	
			//Static Variables
	public static String _Title;
	public static String[] _artists;
	public static String[] _songs;
	/**
	 * Static, so its value is kept across instances of this activity, and startIntent overwrites
	 * it from each launching bundle; it indexes _songs, _artists and _trackmp3s together, so those
	 * arrays must line up.
	 */
	public static int trackPosition;

	/**
	 * Its length is the total shown in the "current/total" label, while _trackmp3s.length is the
	 * bound nextMedia uses for the last track.
	 */
	private String[] _trackTitles;
	private String[] _trackmp3s;
	private String _imgLink;
	private int numberOfTracks;

	private Utilities utils;
	private SeekBar seekBar;
	/**
	 * Duration reported by the service, used both as the seek bar maximum and as the scale for the
	 * buffered part.
	 */
	private int seekMax;

			//Displays
	private TextView songTotalDurationLabel;
	private TextView songCurrentDurationLabel;
	
	final String GOOGLE_MIXHUB = "http://market.android.com/details?id=com.GarraRix.Mixes";
	
	final int MP_IDLE = 1;
	final int  MP_INITIALIZED = 2;
	final int  MP_PREPARING = 3;
	final int  MP_PREPARED = 4;
    final int  MP_STARTED = 5;
    final int  MP_PAUSED = 6;
    final int  MP_STOPPED = 7;
    final int  MP_END= 8;
    final int  MP_ERROR = 9;
    final int  MP_PLAYING = 10;
	/**
	 * Only MP_PLAYING, MP_PAUSED and MP_STOPPED are ever assigned; onClick pauses only when the
	 * state is MP_PLAYING and otherwise sends a resume.
	 */
	private int mpState = MP_IDLE;
	
	Intent serviceIntent;
	Intent playPauseIntent;
	Intent sBarintent;
	AlertDialog.Builder builder;
	private String artistHeadline = null;

	private AdView adView;

	private LocalyticsSession localyticsSession;
		
	/**
	 * Page fetched on the background thread by displayArtistInfo; it is reset on each fetch so a
	 * failed request leaves it null.
	 */
	Document html = null;
	
	private ImageButton postFacebook;
	private ImageButton postTwitter;
	private ImageButton ibArtistInfo;
	private ImageButton ibRssfeeds;
	/**
	 * Artist name passed to ArtistWiki, set together with url on the background thread.
	 */
	private String wiki_Artist;
	
	private ProgressBar loading;
	
	
	private String url;
	
	/**
	 * Track whether each receiver is registered, so registration and unregistration happen once no
	 * matter which of onResume, playMedia, initMediaPlayer or stopMyPlayService runs first.
	 */
	boolean mBufferBroadcastIsRegistered = false;
	boolean mBroadcastIsRegistered = false;
	
	/**
	 * Actions of the broadcasts this activity sends: the seek position (extra "seekpos") and the
	 * play/pause press (extra "btnPress", 0 to pause, 1 to resume).
	 */
	public static final String BROADCAST_SEEKBAR = "com.SynAnk.MixHub.sendseekbar";
	public static final String BROADCAST_PLAYBTN = "com.SynAnk.MixHub.sendplaybutton";
	
	private static final String ARTIST_INFO = "Aritst Info";
	private static final String MUSIC_SHARE = "Share Music";
	
    /**
     * Activity-private preferences that keep the Facebook token and expiry between launches.
     */
    private SharedPreferences facebookPrefs;
	
	//Facebook - the application ID must be set before running
	private static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	//=====================================================ON CREATE ==============================================================================
	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		setContentView(R.layout.player);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		startIntent();
		// finish() doesn't end onCreate; without the track bundle (the playing notification opens
		// the player without one) the screen just closes, and the playing service is left alone.
		if (isFinishing()) return;

		try
		{
			// These three intents are reused for every start, seek and play/pause, so each
			// putExtra overwrites the previous value.
			serviceIntent = new Intent( this, myPlayService.class);
			sBarintent = new Intent(BROADCAST_SEEKBAR);
			playPauseIntent = new Intent(BROADCAST_PLAYBTN);

		}
		catch (Exception e)
		{
			e.printStackTrace();                          
			Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
			
		}
		
		//=================== Initialize the components within the MusicPlayer Activity =======================================================================
		// Set the values of the textviews & buttons of this activity 		
		ma_tvTrackTitle = (TextView) findViewById(R.id.ma_track);
				
		playButton = (ImageButton)findViewById(R.id.ma_play);
		playButton.setImageResource(R.drawable.btn_play);

		nextButton = (ImageButton)findViewById(R.id.ma_btnNext);
		nextButton.setImageResource(R.drawable.btn_next);
		
		previousButton = (ImageButton)findViewById(R.id.ma_btnPrevious);
		previousButton.setImageResource(R.drawable.btn_previous);

		tvDj = (TextView)findViewById(R.id.pl_tvDj);

		tvTitle = (TextView)findViewById(R.id.pl_tvTitle);
		
		tvTrackNos = (TextView)findViewById(R.id.pl_tvTrackNos);

		ivMixCover = (ImageView)findViewById(R.id.pl_ivMixCover);

		ibArtistInfo = (ImageButton)findViewById(R.id.pl_ibArtistInfo);
		ibArtistInfo.setImageResource(R.drawable.btn_artistinfo);
		ibArtistInfo.setVisibility(View.INVISIBLE);

		adView = (AdView)findViewById(R.id.adView2);
		
		ibRssfeeds = (ImageButton)findViewById(R.id.pl_ibRss);
		ibRssfeeds.setImageResource(R.drawable.btn_rssfeeds);
		ibRssfeeds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			

				Intent itemintent = new Intent(MusicPlayer.this, NewsFeed.class);
				startActivity(itemintent);
				
				
				
			}
		});
		
		// Runs the artist lookup for the first track; the task itself skips the lookup when the
		// artist matches the previous track.
		new CheckArtistWiki().execute();
		
		


		//Set values for the text in the components of this activity
		try{
			// If the bundle lacked these arrays the lookup throws NullPointerException and the
			// screen closes instead of showing empty fields.
			ma_tvTrackTitle.setText(_songs[trackPosition]);
			tvDj.setText(_artists[trackPosition]);
			tvTitle.setText(_Title);
		}
		catch (NullPointerException e)
		{
			finish();
		}
		
		// No image link means no cover download, and the layout's default image stays.
		if (_imgLink != null) {
			new LoadMixCover().execute();
		}

		
		loading = (ProgressBar) findViewById(R.id.loadingSpin);
		loading.setVisibility(View.INVISIBLE);

		//===================SeekBar Settings============================================================
		seekBar = (SeekBar)findViewById(R.id.seekBar1);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// Placeholder range until the first progress broadcast sets the real maximum in updateUI.
		seekBar.setMax(100);
		
		seekBar.setOnSeekBarChangeListener(this);
		
		songCurrentDurationLabel = (TextView)findViewById(R.id.songCurrentDuration);
		songTotalDurationLabel = (TextView)findViewById(R.id.songTotalDuration);
		
		//==============================================================================================

		//========================================= BUTTON INITIALIZATION AND LISTENERS ===============================================================================

		playButton.setOnClickListener(this);

		nextButton.setOnClickListener(this);
		
		previousButton.setOnClickListener(this);
		
		//====================Utilities=====================================================
		utils = new Utilities();
		
		//============================Social Integration ========================================
		
		postFacebook = (ImageButton)findViewById(R.id.pl_ibFacebook);
		postFacebook.setImageResource(R.drawable.btn_facebook);
		postFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Restores or requests a Facebook session before the feed dialog opens;
				// authorization, when needed, completes through onActivityResult.
				initFacebook();
				localytics_shareMusic("Facebook");
				Bundle params = new Bundle();
		    	params.putString("description", "Listening to "+_songs[trackPosition]+" by "+_artists[trackPosition]+" on "+_Title+". Download now on android - http://market.android.com/details?id=com.GarraRix.Mixes");
				// The posted picture uses the image link with "tn_cover" replaced by "cover", the
				// same substitution the cover download uses.
				if (_imgLink != null) params.putString("picture",_imgLink.replace("tn_cover", "cover"));
				params.putString("link", "http://market.android.com/details?id=com.GarraRix.Mixes");
				params.putString("name", _artists[trackPosition]+" - "+_songs[trackPosition]);
				facebook.dialog(MusicPlayer.this, "feed", params, new PostDialogListener());
			}
		});
		
		postTwitter = (ImageButton)findViewById(R.id.pl_ibTwitter);
		postTwitter.setImageResource(R.drawable.btn_twitter);
		postTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localytics_shareMusic("Twitter");
				Intent i = new Intent(Intent.ACTION_VIEW); 
				// The whole status text is URI-encoded so spaces and the '@' before the artist
				// survive as one query parameter.
				i.setData(Uri.parse("http://twitter.com/?status=" + Uri.encode("Listening to "+_songs[trackPosition]+" by @"+_artists[trackPosition]+". Download it now http://market.android.com/details?id=com.GarraRix.Mixes"))); 
				startActivity(i); 
				
			}
		});			 

		//============================ LOCALYTICS METRICS ====================================
		localyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");  
		// The session is opened here and again in onResume, and closed and uploaded in onPause.
		localyticsSession.open() ;  
		localyticsSession.upload();
			
				

		// Starts playback of the bundle's current track, or shows the no-connection dialog when
		// offline.
		initMediaPlayer();
		   

	}
	
	//=============================================== EXTRAS METHODS ==============================================================
	
	private void startIntent()
	{
		// Read the track data passed by the launching activity
		Intent intent = getIntent();
		
		if (intent != null){
			// The caller packs all track data into one Bundle under Intent.EXTRA_INTENT, the same
			// convention openArtistInfo uses when launching ArtistWiki.
			Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
			// With no bundle the activity finishes, and onCreate stops as soon as this returns.
			if (b == null) finish(); 
			else {
			
			//load values from the bundle
		    trackPosition = b.getInt("position");
		    numberOfTracks = b.getInt("numberOfTracks");
	        _trackTitles = b.getStringArray("trackTitle");
	        _trackmp3s = b.getStringArray("trackmp3");
	        _artists = b.getStringArray("artist");
	        _songs = b.getStringArray("songs");
	        _Title = b.getString("title");
	        _imgLink = b.getString("imglink");
			}
		}
		else {
			finish();
		}
	}
	
	//----------------------------------------------------------------------------------------------------
		private void updateUI(Intent serviceIntent) 
		{
			// All three extras arrive as decimal strings; Integer.parseInt throws if one is
			// missing or not a number, so the service must send all of them on every progress
			// broadcast.
			String counter = serviceIntent.getStringExtra("counter");
			String mediamax = serviceIntent.getStringExtra("mediamax");
			String strBufferPos = serviceIntent.getStringExtra("buffer_pos");

			
			
			
			int seekProgress = Integer.parseInt(counter);
			int bufferPos = Integer.parseInt(strBufferPos);

			// update timer progess again
			seekMax = Integer.parseInt(mediamax);

			seekBar.setMax(seekMax);
			seekBar.setProgress(seekProgress);
			
			// The buffer value is a percentage of the duration: buffer_pos 40 with mediamax 300000
			// gives a secondary progress of 0.40 × 300000 = 120000.
			double skBar = ((double)bufferPos/100)*seekMax;
			
			seekBar.setSecondaryProgress((int)skBar);
			
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(seekMax));
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(seekProgress));

		}
	
	//===========================BroadCastReceiver======================================================
	@Override
	protected void onPause()
	{
		// Closes and uploads the analytics session; the broadcast receivers stay registered until
		// stopMyPlayService runs.
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		// During launch initMediaPlayer has already registered both receivers, so the flags keep
		// this from registering them a second time.
		if (!mBufferBroadcastIsRegistered) {
			registerReceiver(broadcastBufferReceiver, new IntentFilter(
					"com.SynAnk.MixHub.broadcastbuffer"));
			mBufferBroadcastIsRegistered = true;
		}
		
		if (!mBroadcastIsRegistered) {
			registerReceiver(broadcastReceiver, new IntentFilter(
					"com.SynAnk.MixHub.seekprogress"));
			mBroadcastIsRegistered = true;
		}
		
		localyticsSession.open();
		super.onResume();
		
	}
	
	/**
	 * Receives progress updates from the service and refreshes the seek bar and time labels.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent serviceIntent) 
		{
			updateUI(serviceIntent);
		}
	};
	/**
	 * Receives buffering and state codes from the service; showPD decides what each code does.
	 */
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent bufferIntent) 
		{
			showPD(bufferIntent);
		}
	};
	
	
	
	
	//========================================= BUTTONS ==============================================================
	
	// Click handler for the three player buttons
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ma_play:
			// The play button toggles on mpState, so a tap before the service reports code 0
			// (state still MP_STOPPED) sends a resume rather than a pause.
			if (mpState == MP_PLAYING) pauseMedia();
			else unpauseMedia();
			break;
		case R.id.ma_btnNext:
			nextMedia();
			
			break;
		case R.id.ma_btnPrevious:
			previousMedia();
			break;
			
		}

	}
	//===========================onDestroy======================================
	@Override
	protected void onDestroy() {
		// Breaks background callbacks and child links in the layout tree, then stops the service,
		// so leaving this screen ends playback.
		super.onDestroy();
		unbindDrawables(findViewById(R.id.pl_rl1));
		System.gc();
		stopMyPlayService();
		
	}

	

	//=========================== Next, Play and Previous functions =========================================================================================
	private void playMedia(){
		
		// Hides the artist button from the previous track until the new lookup in the task below
		// decides whether to show it again.
		if (ibArtistInfo.isShown()) {ibArtistInfo.setVisibility(View.INVISIBLE); }
		
		// Stopping first unregisters both receivers, so no late broadcast from the old track
		// reaches showPD or updateUI before the new start.
		stopMyPlayService();
		playButton.setImageResource(R.drawable.btn_pause);
		
		try {
			adView.loadAd(new AdRequest());
			
		} catch (Exception ex) {
			
		}
		
		
		
		
		// The service receives a four-element array: the mp3 address, song title, artist and mix
		// title, in that order.
		String send[] = {_trackmp3s[trackPosition], _songs[trackPosition], _artists[trackPosition], _Title}; 
		serviceIntent.putExtra("serviceArray", send); 
			try {
				startService(serviceIntent);
			
		} catch (Exception e) {
				e.printStackTrace();
				
		}
			
			if (!mBufferBroadcastIsRegistered) {
				registerReceiver(broadcastBufferReceiver, new IntentFilter(
						"com.SynAnk.MixHub.broadcastbuffer"));
				mBufferBroadcastIsRegistered = true;
			}
			
			if (!mBroadcastIsRegistered) 
			{
				registerReceiver(broadcastReceiver, new IntentFilter(
						"com.SynAnk.MixHub.seekprogress"));
				mBroadcastIsRegistered = true;
			}
			
			// Repeats the artist lookup for the new track; unlike initMediaPlayer, this path does
			// not check connectivity.
			new CheckArtistWiki().execute();
		
			

	}
	private void pauseMedia(){
		playButton.setImageResource(R.drawable.btn_play);
		// The same intent carries both presses; only the "btnPress" value differs (0 pause, 1
		// resume).
		playPauseIntent.putExtra("btnPress", 0);
		sendBroadcast(playPauseIntent);
		mpState = MP_PAUSED;
	}
	private void unpauseMedia(){	
		playButton.setImageResource(R.drawable.btn_pause);
		playPauseIntent.putExtra("btnPress", 1);
		sendBroadcast(playPauseIntent);
		mpState = MP_PLAYING;
		
		 
	}
	private void nextMedia(){
		
		
		
		// Advances only while a later entry exists in _trackmp3s; on the last track the screen
		// closes instead, which also stops the service in onDestroy.
		if (trackPosition < _trackmp3s.length-1) {
			
			stopMyPlayService();
			
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
			seekBar.setMax(100);
			songTotalDurationLabel.setText("--:--");
			songCurrentDurationLabel.setText("--:--");
			trackPosition++;

			ma_tvTrackTitle.setText(_songs[trackPosition]);
			tvDj.setText(_artists[trackPosition]);
			// Label is one-based: position 2 of a 10-track list shows "3/10".
			tvTrackNos.setText((trackPosition+1)+"/"+_trackTitles.length);
			

			playMedia() ;
			// Set after playMedia, so the state stays MP_STOPPED until the service sends buffering
			// code 0, which sets MP_PLAYING.
			mpState = MP_STOPPED;
			

		}
		else
		{
			finish();
		}
	}
	private void previousMedia(){
		
		
		
		// On the first track a previous press does nothing, unlike next, which closes the screen
		// at the end.
		if (trackPosition > 0) {
			
			stopMyPlayService();
			
			seekBar.setProgress(0);
		
			seekBar.setSecondaryProgress(0);
			seekBar.setMax(100);
			songTotalDurationLabel.setText("--:--");
			songCurrentDurationLabel.setText("--:--");
			trackPosition--;
			
			ma_tvTrackTitle.setText(_songs[trackPosition]);
			
			tvDj.setText(_artists[trackPosition]);
			
			tvTrackNos.setText((trackPosition+1)+"/"+_trackTitles.length);

			playMedia() ;
			mpState = MP_STOPPED;

		}

	}


	//========================================	MEDIA PLAYER ======================================================
	private void initMediaPlayer(){
		
		try {
			adView.loadAd(new AdRequest());
			
		} catch (Exception ex) {
			
		}
		
		
		// Without an active or connecting network nothing is started and the dialog's OK button
		// closes the screen.
		if(isOnline()){
		 
		stopMyPlayService();
		playButton.setImageResource(R.drawable.btn_pause);
		
		String send[] = {_trackmp3s[trackPosition], _songs[trackPosition], _artists[trackPosition], _Title}; 
		serviceIntent.putExtra("serviceArray", send); 
			try {
				startService(serviceIntent);
			
		} catch (Exception e) {
				e.printStackTrace();
				
		}
		
		if (!mBufferBroadcastIsRegistered) 
		{
			registerReceiver(broadcastBufferReceiver, new IntentFilter(
					"com.SynAnk.MixHub.broadcastbuffer"));
			mBufferBroadcastIsRegistered = true;
		}
		
		if (!mBroadcastIsRegistered) 
		{
			registerReceiver(broadcastReceiver, new IntentFilter(
					"com.SynAnk.MixHub.seekprogress"));
			mBroadcastIsRegistered = true;
		}
		
		}else {
			displayNoConn();
		}

	}
	
	private void stopMyPlayService() 
	{

		// Each unregister is guarded by its flag and wrapped in a try, so calling this when
		// nothing is registered or the service is not running does nothing harmful.
		if (mBroadcastIsRegistered) 
		{
			
			try {
				unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		if (mBufferBroadcastIsRegistered) {
			try {
				unregisterReceiver(broadcastBufferReceiver);
				mBufferBroadcastIsRegistered = false;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
		try {
			stopService(serviceIntent);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
		
		// Any stop resets the state, so the next play tap sends a resume.
		mpState = MP_STOPPED;
		
	
	}
	//============== BUFFERING STATE ==============================================================================================================
	
	private void showPD(Intent bufferIntent){
		
		String bufferValue = bufferIntent.getStringExtra("buffering");
		

		// The "buffering" extra must be a decimal string; codes other than 0 to 6 are ignored.
		int bufferIntValue = Integer.parseInt(bufferValue);

		switch (bufferIntValue) {
		// Code 0: playback is ready, so the spinner goes away, the track count returns and the
		// play button becomes usable and acts as pause.
		case 0:
			loading.setVisibility(View.INVISIBLE);
			tvTrackNos.setVisibility(View.VISIBLE);
			tvTrackNos.setText((trackPosition+1)+"/"+_trackTitles.length);
			
			mpState = MP_PLAYING;
			playButton.setEnabled(true);
			break;
		// Code 1: buffering, so the spinner replaces the track count and the play button is
		// disabled until code 0 arrives.
		case 1:
			loading.setVisibility(View.VISIBLE);
			tvTrackNos.setVisibility(View.INVISIBLE);
			tvTrackNos.setText((trackPosition+1)+"/"+_trackTitles.length);
			playButton.setEnabled(false);
			break;
		case 2:
			playButton.setImageResource(R.drawable.btn_pause);
			
			break;
		// Code 3 moves to the next track through nextMedia, so on the last track it closes the
		// screen.
		case 3:
			playButton.setImageResource(R.drawable.btn_pause);
			nextMedia();
			break;
		// Code 4 resets the player and shows the no-connection dialog; code 5 only resets it.
		case 4:
			mediaError("no connection");
			break;
		case 5:
			mediaError("error");
			break;
		case 6:
			playButton.setImageResource(R.drawable.btn_play);
			mpState = MP_PAUSED;
		default:
			break;
		}
		
	}
	
	/**
	 * Stops the service and clears the seek bar and time labels; only the "no connection" message
	 * passed by showPD also opens the dialog.
	 */
	private void mediaError(String error){
		
		stopMyPlayService();
		
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		seekBar.setMax(100);
		songTotalDurationLabel.setText("--:--");
		songCurrentDurationLabel.setText("--:--");
	
		if(error == "no connection"){
			displayNoConn();
			
		}
	}
	
	/**
	 * A one-button dialog whose OK closes this activity, which also stops playback through
	 * onDestroy.
	 */
	private void displayNoConn(){
		
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("No Internet...");
		alertDialog.setMessage("Please connect to a network and try again");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      finish();
		    return; }
		      });
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.show();
		
	}
	

	//======================================= SEEKBAR CODE ===========================================================
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		
		// Only user drags are sent; the setProgress calls in updateUI report fromUser false, so
		// service updates do not echo back as seek requests.
		if (fromUser) {
			int seekPos = sb.getProgress();
	        sBarintent.putExtra("seekpos",seekPos); 
	        sendBroadcast(sBarintent);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	//========================================== Artist Info =========================================================================
	
	private void displayArtistInfo()
	{
		// Runs on the AsyncTask's background thread. The URL uses the part before "Feat." and then
		// before "&", with spaces turned into underscores: for "Alpha Feat. Beta" the name is
		// "Alpha " and the page is "Alpha_"; with no separator the whole name is used.
		if (_artists[trackPosition].contains("Feat."))
		{
			
			String[] splitFeat = _artists[trackPosition].split("Feat.");
			wiki_Artist = splitFeat[0];
			
			// This tests the whole artist string but splits only the part before "Feat.", so an
			// "&" that appears only after "Feat." leaves splitAnd[0] equal to splitFeat[0].
			if(_artists[trackPosition].contains("&"))
			{
				
				String[] splitAnd = splitFeat[0].split("&");
			url ="http://en.wikipedia.org/wiki/"+splitAnd[0].replace(" ", "_");	
			wiki_Artist = splitAnd[0];
			}
			else
			{
				url ="http://en.wikipedia.org/wiki/"+splitFeat[0].replace(" ", "_");
				wiki_Artist = splitFeat[0];
			}
		}
		else if (_artists[trackPosition].contains("&") && !_artists[trackPosition].contains("Feat."))
		{
			// Artist lists joined only by "&" use the first name, e.g. "Alpha & Beta" gives "Alpha
			// ".
			String[] splitAnd = _artists[trackPosition].split("&");
			url ="http://en.wikipedia.org/wiki/"+splitAnd[0].replace(" ", "_");	
			wiki_Artist = splitAnd[0];
		}
		else
		{
			url ="http://en.wikipedia.org/wiki/"+_artists[trackPosition].replace(" ", "_");
			wiki_Artist = _artists[trackPosition];
			
		}
		 

		
		// A failed request clears html, so no earlier artist's headline is read.
		try {
			html = Jsoup.connect(url).get();
		} catch (IOException e) {
			html = null;
		}
		artistHeadline = null;
		try{
			// Takes the text of the first <p> on the page; a missing page or paragraph leaves
			// artistHeadline null, which keeps the artist button hidden.
			artistHeadline = html.select("p").first().text();
		}catch(Exception e){
			
		}

		
	}
	
	/**
	 * Builds a dialog showing the headline and binds it to the artist button; each call replaces
	 * the button's listener, so it always shows the newest headline.
	 */
	private void displayInfoDialog(String info)
	{
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(info)
			       .setCancelable(true)
			       .setPositiveButton("More Info", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                localytics_artistInfo("detail");
			                openArtistInfo();
			           }
			       })
			       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			final AlertDialog alert = builder.create();
		
			// The dialog opens only when the button is tapped; "More Info" then tags the event and
			// opens the full article.
			ibArtistInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alert.show();
					localytics_artistInfo("summary");
				}
				
			});
		
	}
		
		/**
		 * Hands the artist name, the page URL built by displayArtistInfo and the large cover link
		 * to ArtistWiki in a Bundle under Intent.EXTRA_INTENT.
		 */
		private void openArtistInfo()
		{
			Intent infoIntent = new Intent( this, ArtistWiki.class);
			Bundle b = new Bundle();
			b.putString("artist" ,wiki_Artist);
			b.putString("url" ,url);
			// A null image link is passed as null rather than replaced.
			b.putString("urlimg", _imgLink == null ? null : _imgLink.replace("tn_cover", "cover"));
			infoIntent.putExtra(Intent.EXTRA_INTENT, b);
			startActivity(infoIntent);
		}
		

	//================================== Cover art ===========================================================================================================
		private Bitmap downloadBitmap(String fileUrl){
			// Returns null for a malformed address, a network failure or data BitmapFactory cannot
			// decode; otherwise returns the image with a reflection added.
			URL myFileUrl = null;
			try {
				// A malformed address gives no cover.
				myFileUrl= new URL(fileUrl);
			} catch (MalformedURLException e) {
			
				e.printStackTrace();
				return null;
			}
			
			Bitmap bmImg;
			try {
		          HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		          conn.setDoInput(true);
		          conn.connect();
		          InputStream is = conn.getInputStream();
		        
		          bmImg = BitmapFactory.decodeStream(is);
		          if (bmImg != null) {
					// If the reflection runs out of memory, bmImg still holds the decoded cover,
					// so the plain image is shown instead of nothing.
					try {
						bmImg = getReflection(bmImg);
					} catch (OutOfMemoryError e) {
					
					}
		          
				}
		        } catch (IOException e) {
		        	bmImg = null;
		          
		         
		        }
			
			return bmImg;
			
		}

		/**
		 * Returns a new bitmap one quarter taller than the input: the original image, a 4-pixel
		 * strip, then the bottom quarter flipped vertically and faded.
		 */
		private Bitmap getReflection(Bitmap image) {
			int width = image.getWidth();
		    int height = image.getHeight();  
		   Matrix matrix = new Matrix();  
		    matrix.preScale(1, -1);
		    // For a 200×200 cover this takes rows 150 to 199, flips them, and the result bitmap is
		    // 200×250.
		    Bitmap reflectionImage = Bitmap.createBitmap(image, 0,height - (height / 4),  
		            width, height / 4, matrix, false);  
		            Bitmap bitmapWithReflection = Bitmap.createBitmap(width,  
		                    (height + height / 4), Bitmap.Config.ARGB_8888);  
		            Canvas canvas = new Canvas(bitmapWithReflection);  
		                canvas.drawBitmap(image, 0, 0, null);  
		    
		                 Paint defaultPaint = new Paint();  
		                 // The strip uses a default Paint, so it is drawn opaque between the image
		                 // and its reflection.
		                 canvas.drawRect(0, height, width, height + 4, defaultPaint); 
		  
		                 canvas.drawBitmap(reflectionImage, 0, height + 4, null);  
		      
		                Paint paint = new Paint();
		                // With DST_IN the gradient's alpha multiplies what is already drawn: for a
		                // 200-pixel image the fade runs from 0x70 alpha at y=200 to zero at y=233,
		                // and CLAMP keeps everything below 233 fully transparent.
		                LinearGradient shader = new LinearGradient(0, image.getHeight(), 0,  
		                		image.getHeight() +(height /6), 0x70ffffff, 0x00ffffff,  
		                        Shader.TileMode.CLAMP);  
		                paint.setShader(shader);  
		                // Set the Transfer mode to be porter duff and destination in  
		                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
		                // Draw a rectangle using the paint with our linear gradient  
		                canvas.drawRect(0, height, width,  
		                    bitmapWithReflection.getHeight() + 4, paint);   
		                return bitmapWithReflection;
			
		}
	
	//==================================== LOCALYTICS =================================================
		public void localytics_shareMusic(String media){
			
			// Each share is tagged with a single attribute whose value is "Facebook" or "Twitter".
			Map<String, String> values = new HashMap<String, String>();  
			values.put("Twitter/Facebook", media);
			localyticsSession.tagEvent(MUSIC_SHARE, values);
		
			
		}
		
		/**
		 * Tags "summary" when the headline dialog opens and "detail" when the full article is
		 * requested.
		 */
		public void localytics_artistInfo(String info){
			
			Map<String, String> values = new HashMap<String, String>();  
			values.put("summary/detail", info);
			localyticsSession.tagEvent(ARTIST_INFO, values);
		
			
		}
	//=============================== Unbind Drawables ============================================
	private void unbindDrawables(View view) {
        // Walks the view tree depth-first, clearing each background drawable's callback and then
        // removing every child from its group.
        if (view.getBackground() != null) {
           view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
        	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                  unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
        }
       }

	
	/**
	 * Loads the saved token and expiry before checking the session; authorization runs only when
	 * the restored session is not valid.
	 */
	private void initFacebook(){
		
		facebookPrefs = getPreferences(MODE_PRIVATE);
		String access_token = facebookPrefs.getString("access_token", null);
		long expires = facebookPrefs.getLong("access_expires", 0);
		if(access_token != null) {
		 facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
		 facebook.setAccessExpires(expires);
		}
		if(!facebook.isSessionValid()) {
		 facebook.authorize(this, new String[] {}, new Facebook.DialogListener() {
		  @Override
		  public void onComplete(Bundle values) {
		   // A completed login saves the new token and expiry, so later launches can reuse the
		   // session without asking again.
		   SharedPreferences.Editor editor = facebookPrefs.edit();
		   editor.putString("access_token", facebook.getAccessToken());
		   editor.putLong("access_expires", facebook.getAccessExpires());
		   editor.commit();
		  }
		  @Override
		  public void onFacebookError(FacebookError fberror) {
		  }
		  @Override
		  public void onError(DialogError e) {
		  }
		  @Override
		  public void onCancel() {
		  }
		 });
		}
	}
	/**
	 * Forwards the result of the Facebook login activity, without which authorize never reaches
	 * its listener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	
	//============================================= USER DEFINED FUNCTIONS ========================================================================
	
	/**
	 * This function checks for network connection
	 * 
	 * @return
	 */
	   public boolean isOnline() {  
	        // A network that is still connecting counts as online; no active network counts as
	        // offline.
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	        
	        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	    }
	
	/**
	 * Fetches the artist summary in the background and shows or hides the artist button when done;
	 * artistHeadline, url and wiki_Artist are written on the background thread and read on the UI
	 * thread afterwards.
	 */
	class CheckArtistWiki extends AsyncTask<Void, Void, Void> {
	
		boolean stopCheck = false;

		protected void onPreExecute () {
			try{
				// Skips the lookup when the artist entry is the same object (==) as the previous
				// track's; a null artist array also skips it.
				if (trackPosition != 0 && _artists[trackPosition] == _artists[trackPosition-1])
				{
					stopCheck = true;
				} 
				
			}catch (NullPointerException e) {
				stopCheck = true;
			}

		}
	     
	    /**
	     * Lack of memory during the page fetch is swallowed, so the task still reaches
	     * onPostExecute.
	     */
	    protected Void doInBackground(Void... unused) {
	    	
	    	if (!stopCheck) 
	    	{
	    		try {
					displayArtistInfo();
				} catch (OutOfMemoryError e1) {
				}
	    		
			}
	       
	        return(null);
	    }
	    
	    protected void onPostExecute(Void result) {
	    	
	    	// A skipped lookup hides the button even if an earlier headline is still stored.
	    	if (artistHeadline != null && !stopCheck) 
			{
				ibArtistInfo.setVisibility(View.VISIBLE);
				displayInfoDialog(artistHeadline);
			}
			else{
				if (ibArtistInfo.isShown()) {
					ibArtistInfo.setVisibility(View.INVISIBLE);
				}
				
			}
	    }
	}

	
		/**
		 * Downloads the cover off the UI thread and sets it only when a bitmap came back, so a
		 * failure leaves the current image in place.
		 */
		private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
		
			
			protected Bitmap doInBackground(Void... params) {
				
				Bitmap bmp = null;
				try {
					
					// The download uses the link with "tn_cover" replaced by "cover", the same
					// form sent to Facebook and ArtistWiki.
					bmp =  downloadBitmap(_imgLink.replace("tn_cover", "cover"));
				}catch (OutOfMemoryError e) {
					
				}
				
				return bmp;
			}
		
			@Override
			protected void onPostExecute(final Bitmap bmp) {
		
				if (bmp != null) {
					
					ivMixCover.setImageBitmap(bmp);
					
				}
					
			
			}

		
	}
	
		
		/**
		 * Shared error handling for Facebook dialogs: errors are printed and a cancel does
		 * nothing, so subclasses supply only onComplete.
		 */
		public abstract class BaseDialogListener implements Facebook.DialogListener {

			@Override
			public void onFacebookError(FacebookError e) {
				e.printStackTrace();
			}

			@Override
			public void onError(DialogError e) {
				e.printStackTrace();
			}

			@Override
			public void onCancel() {
			}
		}
		
		/**
		 * Handles the result of the feed dialog opened by the Facebook button.
		 */
		public class PostDialogListener extends BaseDialogListener {
			@Override
	        public void onComplete(Bundle values) {
	            final String postId = values.getString("post_id");
	            // A toast appears only when Facebook returns a post id; without one the dialog
	            // closes silently.
	            if (postId != null) {
	                Toast.makeText(MusicPlayer.this, "Message posted on wall", Toast.LENGTH_SHORT).show();
	            }
	        }
		}
		
     }
