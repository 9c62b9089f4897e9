/*
 * Streams one audio URL from a foreground service and keeps the player screen in step through
 * broadcasts. onStartCommand takes the link, song, artist and album from the serviceArray extra,
 * puts up an ongoing notification and starts asynchronous preparation, and onPrepared starts
 * playback. While playing, a Handler loop broadcasts position, duration and buffer percentage once
 * a second on BROADCAST_ACTION. State changes go out as a "buffering" code on BROADCAST_BUFFER.
 * Incoming broadcasts drive play/pause, seeking and headset unplug, and a phone-state listener
 * pauses for calls and resumes afterwards.
 */
package com.GarraRix.Mixes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

public class myPlayService extends Service implements MediaPlayer.OnCompletionListener, 
	MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
	MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener
{
	/**
	 * The same id ties startForeground in initNotification to the cancel in cancelNotification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private String sSong;
	private String sArtist;
	private String sAlbum;
	private String sntAudioLink;
	/**
	 * serviceState becomes SERVICE_PLAYING in playMedia and SERVICE_STOPPED in stopMedia and
	 * onCompletion; pauseMedia leaves it alone. onError reads it to choose between reporting the
	 * error and preparing again.
	 */
	final int SERVICE_PLAYING = 1;
	final int SERVICE_STOPPED = 2;
	private int serviceState = SERVICE_STOPPED;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * songEnded is static and goes out as the song_ended extra with every progress broadcast.
	 */
	private static int songEnded;
	/**
	 * One player is created with the service and reused; the resets in onCreate and initMedia put
	 * it in the idle state that setDataSource needs.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	public static final String BROADCAST_ACTION = "com.SynAnk.MixHub.seekprogress";
	public static final String BROADCAST_BUFFER = "com.SynAnk.MixHub.broadcastbuffer";
	Intent bufferIntent;
	/**
	 * bufferPos holds the last buffering percentage, 0 to 100, reported by the player.
	 */
	private int bufferPos;
	Intent seekIntent;
	private boolean isPausedInCall = false;
    int mediaCurrentPos = 0;
	int mediaMaxPos;
	private final Handler handler = new Handler();
	/**
	 * headsetSwitch starts at 1, so nothing is paused until an unplug follows a plug-in.
	 */
	private int headsetSwitch = 1;
	int seekPosition;
	String sntSeekPos;
	/**
	 * These flags record which receivers are registered, so each one is registered once and
	 * onDestroy unregisters only those that were.
	 */
	private boolean mbroadcastReceiverButtons = false;
	private boolean mheadsetReceiver = false;
	private boolean mbroadcastReceiver = false;
	
	/** Called when the service is first created. */
	@Override
	public void onCreate() {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.reset();
 		// Both intents are reused for every broadcast; each send overwrites the extras first.
 		bufferIntent = new Intent(BROADCAST_BUFFER);
 		seekIntent = new Intent(BROADCAST_ACTION);
 		if (!mheadsetReceiver) {
			registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			mheadsetReceiver = true;
 		}
 		if (!mbroadcastReceiverButtons) {
 			// The play/pause receiver is registered here with the service, while the seekbar
 			// receiver waits until onStartCommand.
 			registerReceiver(broadcastReceiverButtons, new IntentFilter("com.SynAnk.MixHub.sendplaybutton"));
 			mbroadcastReceiverButtons = true;
 		}
	}
	
	/**
	 * The runnable posts itself again, so after setupHandler it ticks every second until
	 * removeCallbacks in updateSeekPos or onDestroy.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {

		public void run() {
			broadcastMediaPosition();
			handler.postDelayed(this, 1000); // 1 second
		}
	};
	
	private void setupHandler() {
		// Removing first keeps a single loop running even though every start command and every
		// seek calls setupHandler.
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}
	
	/**
	 * Nothing is broadcast while paused or stopped, so the UI position holds still. Values are
	 * sent as strings: a position of 42000 ms goes out as "42000".
	 */
	private void broadcastMediaPosition() {
		if (mediaPlayer.isPlaying()) {
			mediaCurrentPos = mediaPlayer.getCurrentPosition();
			mediaMaxPos = mediaPlayer.getDuration();
				
			seekIntent.putExtra("counter", String.valueOf(mediaCurrentPos));
			seekIntent.putExtra("mediamax", String.valueOf(mediaMaxPos));
			seekIntent.putExtra("song_ended", String.valueOf(songEnded));
			seekIntent.putExtra("buffer_pos", String.valueOf(bufferPos));
			sendBroadcast(seekIntent);
		}
	}
	
    private BroadcastReceiver broadcastReceiverButtons = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		// btnPress 0 pauses and 1 plays; a missing extra defaults to 0 and so pauses, and any
    		// other value is ignored.
    		int btnPress = intent.getIntExtra("btnPress", 0);
    		switch (btnPress)
    		{
    			case 0: // pause
    			{
    				pauseMedia();
    				break;
    			}
    			case 1: // play
    			{
    				playMedia();
    				break;
    			}
    		}
        }
    };
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		updateSeekPos(intent);
        }
    };
    
    /**
     * Seeks are ignored unless the player is playing. The progress loop is stopped around the seek
     * and restarted with a full one-second delay.
     */
    public void updateSeekPos(Intent rIntent) {
    	int seekPos = rIntent.getIntExtra("seekpos", 0);
    	if (mediaPlayer.isPlaying()) {
        	handler.removeCallbacks(sendUpdatesToUI);
    		mediaPlayer.seekTo(seekPos);
        	setupHandler();
    	}
    }
    
	/**
	 * Registering for ACTION_HEADSET_PLUG delivers the current sticky state straight away. The
	 * connected flag lets only a real 1-to-0 change set headsetSwitch to 0. For example, a plug-in
	 * (state 1) marks the headset connected, and a later unplug (state 0) pauses. While
	 * headsetSwitch stays 0, every further broadcast without a plug-in pauses again.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		private boolean headsetConnected = false;
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.hasExtra("state"))
			{
				if(headsetConnected && intent.getIntExtra("state", 0) == 0)
				{
					headsetConnected = false;
					headsetSwitch = 0;
				}
				else if(!headsetConnected && intent.getIntExtra("state", 0) == 1)
				{
					headsetConnected = true;
					headsetSwitch = 1;
				}
			}
			switch(headsetSwitch)
			{
				case (0):
				{
					headsetDisconnected();
					break;
				}
				case (1):
				{
					break;
				}
			}
		}
	};
	
	private void headsetDisconnected() {
		pauseMedia(); 
		bufferIntent.putExtra("buffering", "6"); // 6 = headset disconnected
		sendBroadcast(bufferIntent);
	}
	
	@Override
	public IBinder onBind(Intent arg0) { return null; }

	/**
	 * START_STICKY lets the system restart the service with a null intent, which is why intent is
	 * checked below. Each call builds and registers a new phone listener in place of the last one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!mbroadcastReceiver) {
			registerReceiver(broadcastReceiver, new IntentFilter("com.SynAnk.MixHub.sendseekbar"));
			mbroadcastReceiver = true;
		}
		
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (this.phoneStateListener != null) {
        	this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state)
                {
                	case TelephonyManager.CALL_STATE_IDLE:
                	{
                		// Call ended
                		if (mediaPlayer != null && isPausedInCall) {
                			isPausedInCall = false;
                			playMedia();
                		}
                		break;
                	}
                	// OFFHOOK has no break and falls through into RINGING, so both answering and
                	// ringing pause playback.
                	case TelephonyManager.CALL_STATE_OFFHOOK:
                	{
                		// Answered call, able to talk
                	}
                	case TelephonyManager.CALL_STATE_RINGING:
                	{
                		// isPausedInCall is set even if the player was already paused, so the next
                		// idle state calls playMedia.
                		if (mediaPlayer != null) {
                			pauseMedia();
                			isPausedInCall = true;
                		}
                		break;
                	}
                }
            }
        };
        this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        if (intent == null)
        {
            stopSelf();
        }
        else
        {
            // The serviceArray order is audio URL, song, artist, album at indexes 0 to 3; fewer
            // than four entries throws.
            String[] serviceArray = intent.getStringArrayExtra("serviceArray");
    		this.sntAudioLink = serviceArray[0];
    		this.sSong = serviceArray[1];
    		this.sArtist = serviceArray[2];
    		this.sAlbum = serviceArray[3];
        }
		initMedia();
		this.setupHandler();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// The player is stopped and released, the call listener is detached with LISTEN_NONE, and
		// unregister failures are only printed. The last step sends buffering code "2".
		super.onDestroy();
		cancelNotification();
	    if (mediaPlayer != null)
	    {
	        if (mediaPlayer.isPlaying())
	            mediaPlayer.stop();
	        mediaPlayer.release();
	    }
        if (phoneStateListener != null) {
        	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    	if (mbroadcastReceiver) {
    		try {
    			unregisterReceiver(broadcastReceiver);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	if (mbroadcastReceiverButtons) {
    		try {
    			unregisterReceiver(broadcastReceiverButtons);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	if (mheadsetReceiver) {
    		try {
    			unregisterReceiver(headsetReceiver);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	handler.removeCallbacks(sendUpdatesToUI);
    	resetButtonPlayStopBroadcast();
	}
	
	/**
	 * Codes sent under "buffering": "1" when preparation starts, "0" once prepared and playing,
	 * "2" on destroy, "3" on completion, "4" and "5" on an error while offline and online, and "6"
	 * on headset unplug.
	 */
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		sendBroadcast(bufferIntent);
	}
	
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}
	
	private void resetButtonPlayStopBroadcast() {
		bufferIntent.putExtra("buffering", "2");
		sendBroadcast(bufferIntent);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		bufferPos = percent;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		if (!mediaPlayer.isPlaying()) {
			playMedia();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
	    // While stopped, an error starts preparation again instead of being reported. Returning
	    // false makes MediaPlayer call onCompletion afterwards, which sends "3" and stops.
	    StringBuilder sb = new StringBuilder();
		if (this.serviceState == SERVICE_PLAYING)
		{
			if (!isOnline()) // If not connected to internet
			{
				stopMedia();
				bufferIntent.putExtra("buffering", "4");
				sendBroadcast(bufferIntent);
			}
			else
			{
				bufferIntent.putExtra("buffering", "5");
				sendBroadcast(bufferIntent);
			}
		}
		else
		{
			initMedia();
		}
	
		
	    // The toast names the error kind and appends the player's extra code.
	    switch (what) {
	    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	        sb.append("MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
	        Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
	        break;
	    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	        sb.append("MEDIA ERROR SERVER DIED " + extra);
	        Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
	        break;
	    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	        sb.append("MEDIA ERROR UNKNOWN " + extra);
	        Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
	        break;
	    }
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        playMedia();
		sendBufferCompleteBroadcast();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		bufferIntent.putExtra("buffering", "3");
		sendBroadcast(bufferIntent);
		this.stopMedia();
		this.serviceState = SERVICE_STOPPED;
	}
	
	/**
	 * The notification goes up first, so the service is in the foreground before buffering.
	 * setDataSource needs an idle player, so a completed, stopped, paused or failed one is reset
	 * first. Exceptions are printed and skipped; then no prepare and no buffering broadcast follows.
	 */
	private void initMedia() {
		initNotification();
	    if (!mediaPlayer.isPlaying())
	    {
	    	try
	    	{
	    		mediaPlayer.reset();
	    		mediaPlayer.setDataSource(sntAudioLink);
				sendBufferingBroadcast();
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
	
	public void playMedia()
	{
        // Starting only when not already playing makes repeated play commands harmless; the state
        // is marked playing either way.
        if (!mediaPlayer.isPlaying())
        {
            mediaPlayer.start();
        }
        this.serviceState = SERVICE_PLAYING;
	}
	
	public void stopMedia()
	{
        if (mediaPlayer.isPlaying())
        {
			mediaPlayer.stop();
		}
        this.serviceState = SERVICE_STOPPED;
	}
	
	public void pauseMedia() {
		if (mediaPlayer.isPlaying())
        {
			mediaPlayer.pause();
		}
	}
	
	/**
	 * isConnectedOrConnecting counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
			      Context.CONNECTIVITY_SERVICE);
			    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * FLAG_ONGOING_EVENT keeps the notification from being swiped away, and tapping it opens
	 * MusicPlayer. The title is the album and the text is "artist - song".
	 */
	private void initNotification() {
		Intent notificationIntent = new Intent(this, MusicPlayer.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
		  notificationIntent,
		  0);
		Notification notification = new Notification(R.drawable.notification_play, this.sSong, 0);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(getApplicationContext(), this.sAlbum, this.sArtist + " - "
		  + this.sSong, pi);
		startForeground(NOTIFICATION_ID, notification);
	}
	
	private void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(NOTIFICATION_ID);
		// stopForeground(true) also removes the notification it was showing.
		stopForeground(true);
	}
}
