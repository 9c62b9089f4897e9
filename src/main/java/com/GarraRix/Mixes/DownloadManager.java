/*
 * Downloads an album to external storage: first the cover image, then each checked track, tagging
 * each track with ID3 metadata. onCreate reads the album data from a Bundle, starts
 * DownloadService, starts LoadMixCover to show the cover with a reflection, fetches a full-screen
 * ad and calls downloadMix. downloadMix creates the album folder and starts the first
 * AsyncDownload. Each AsyncDownload handles one file and, in onPostExecute, starts a fresh
 * instance, first flipping coverDownloaded and then advancing i until it equals dSong.length. The
 * isDownloading flag, shared with the worker, lets a cancel stop the copy loop; progress is shown
 * on screen and broadcast through sendintDownloadInfo.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.tapit.adview.AlertAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

public class DownloadManager extends Activity
{
	private ProgressBar pbDownload;		//Progressbar showing download of the current file
	private ImageView ivAlbumArt,ivCatalog;
	private TextView tvProgressMB;		//Txt showing KB of the current file (current/total)
	private TextView tvProgressPerc;	//Txt showing % of the current file
	private ImageButton ibCancelDownload;
	private TextView tvAlbum,tvArtist,tvSong;
	private AsyncDownload downloadThread;
	/**
	 * Index of the current track. It is shared by the whole chain of AsyncDownload instances and
	 * used by writeMetaData and the progress text.
	 */
	private int i;					//Counter for song #
	private int numberOfTracks;
	private String dAlbum,dImgLink;	
	private String[] dArtist;	//Dload album info
	private String[] dSong;
	private String[] dmp3s;
	private boolean coverDownloaded = false;
	private boolean[] checkedItems;
	/**
	 * Byte count of the current file. It is written on the download thread and read inside posted
	 * runnables, so the shown figure can be newer than when the runnable was posted.
	 */
	long total = 0;
	/**
	 * True from the start of the chain until completion or cancel. It gates the back key, the
	 * cancel button, the copy loop and tagging.
	 */
	private boolean isDownloading = false;
	
	private File musicPath;
	private MMAdView fetchCheckDisplayAdView;
	private boolean mMediaIsReady = false;
	
	/**
	 * downloadService starts the service; sendintDownload carries a status value (1 when leaving,
	 * 2 on cancel), and sendintDownloadInfo carries a title and a progress string.
	 */
	Intent downloadService;
	Intent sendintDownload;
	Intent sendintDownloadInfo;
	public static final String BROADCAST_DOWNLOAD = "com.SynAnk.MixHub.downloadintent";
	public static final String BROADCAST_DOWNLOAD_INFO = "com.SynAnk.MixHub.downloadinfointent";
	
	/**
	 * Reads the album data from a Bundle stored under EXTRA_INTENT. A missing Bundle or intent
	 * finishes the activity.
	 */
	private void startIntent()
	{
        Intent startingIntent = getIntent();
        
        if (startingIntent != null)
        {
            Bundle b = startingIntent.getBundleExtra(android.content.Intent.EXTRA_INTENT);
            
            if (b == null)
            {
            	this.finish();
            }
            
            else
            {
                dAlbum = b.getString("album");
                // The loops rely on dSong.length, and checkedItems, dArtist and dmp3s are indexed
                // by the same i, so all four must be at least as long as dSong.
                numberOfTracks = b.getInt("numberOfTracks");
                dmp3s = b.getStringArray("trackmp3");
                checkedItems = b.getBooleanArray("checked");
                dArtist = b.getStringArray("artist");
                dSong = b.getStringArray("songs");
                dImgLink = b.getString("imglink");
            }
        }
        else 
        {
            Toast.makeText(DownloadManager.this, "Download error... Please try again!", 
	        		Toast.LENGTH_LONG).show();
	        DownloadManager.this.finish();
        }
	}
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.download);
		startIntent();
		try {
			downloadService = new Intent(this, DownloadService.class);
			sendintDownload = new Intent(BROADCAST_DOWNLOAD);
			sendintDownloadInfo = new Intent(BROADCAST_DOWNLOAD_INFO);
		} catch(Exception e) {}
		// The service receives the "option" extra "LM" with its start intent.
		downloadService.putExtra("option", "LM");
		try {
			startService(downloadService); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		ivCatalog = (ImageView) findViewById(R.id.dn_ivCalatog);
		ivCatalog.setImageResource(R.drawable.live_mixtapes_downloads);
        ivAlbumArt = (ImageView) findViewById(R.id.dn_ivCover);

        tvAlbum = (TextView) findViewById(R.id.dn_tvAlbum);
        tvAlbum.setText(dAlbum);
        
        tvArtist = (TextView) findViewById(R.id.dn_tvArtist);
        tvSong = (TextView) findViewById(R.id.dn_tvSong);
        tvProgressMB = (TextView) findViewById(R.id.dn_tvMB);
        tvProgressPerc = (TextView) findViewById(R.id.dn_tvPerc);
        tvProgressMB.setText("0 / 0 KB");
        tvProgressPerc.setText("0 %");
        pbDownload = (ProgressBar) findViewById(R.id.dn_pbDownload);
        ibCancelDownload = (ImageButton) findViewById(R.id.dn_ibCancel);
        ibCancelDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isDownloading) cancelDownload();
			}});
        
        // The on-screen cover preview is loaded separately from the cover file that AsyncDownload
        // saves.
        if (dImgLink != null)
        {
        	LoadMixCover coverLoading = new LoadMixCover();
    		coverLoading.execute();
        }
        
        // The ad is fetched before the download starts, so it has the whole download to finish
        // caching.
        fetchmMedia();
        downloadMix();
	}
	
	protected void onDestroy()
    {
         super.onDestroy();
         unbindDrawables(findViewById(R.id.dn_rl1));
         System.gc();
    }
	
	/**
	 * While idle, back broadcasts status 1 and closes. While downloading, it asks first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)   
		{
			if (!isDownloading)
			{
				sendintDownload.putExtra("status", 1);
				sendBroadcast (sendintDownload);
				finish();
			}
			else
			{
				// Handled here, so the default back handling doesn't close the screen behind
				// the dialog.
				displayCloseDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void displayCloseDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadManager.this);
		builder.setMessage("Done Downloading?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) 
		           {
		        	   cancelDownload();
		        	   finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The flag is cleared first, so the copy loop stops at its next chunk and downloadMedia skips
	 * tagging. The media rescan then picks up what has been written, and status 2 is broadcast.
	 */
	private void cancelDownload()
	{
		isDownloading = false;
		downloadThread.cancel(true);
		Toast.makeText(DownloadManager.this, 
				"Download Cancelled!", Toast.LENGTH_LONG).show();
		updateStorage();
		sendintDownload.putExtra("status", 2);
		sendBroadcast (sendintDownload);
	}
	
	private void downloadMix()
	{
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) 
		{
			Toast.makeText(DownloadManager.this, 
					"Download cancelled. Please check SD Card!", 
					Toast.LENGTH_SHORT).show();
			
		}
		else
		{
			//Get Path to SD Card
			File sdCard = Environment.getExternalStorageDirectory();
			//Create NEW Dir if not there
			File musicHome = new File(sdCard.getAbsolutePath() + File.separator + "Mixhub");
			// mkdir creates one level only, directly under the external storage root.
			if (!musicHome.exists()) musicHome.mkdir();
				
			try
			{
				// Listed characters become underscores. For example, "Best Of: Vol 1" becomes
				// "Best_Of__Vol_1". A null dAlbum throws here and is caught below.
				musicPath = new File(musicHome, dAlbum.replace("%", "_").replace("#", "_")
										.replace("*", "_").replace(")", "_").replace("(", "_")
										.replace(":", "_").replace(" ", "_")
										.replace('/', '_').replace(File.separatorChar, '_'));
				// A name such as ".." survives the replacements and resolves to the storage root,
				// outside musicHome, so musicPath is set to null and no download starts.
				if (!isInside(musicHome, musicPath)) musicPath = null;
			}
			catch (NullPointerException e)
			{
				Toast.makeText(DownloadManager.this, 
						"Download error... Please try again!", 
						Toast.LENGTH_LONG).show();
				DownloadManager.this.finish();
			}
			
			if (musicPath == null)
	        {
	        	Toast.makeText(DownloadManager.this,
	        			"Problem writing to SD card.. try again!",
	        			Toast.LENGTH_SHORT).show();
	        	
	        }
			else 
			{
				if (!musicPath.exists()) musicPath.mkdir();
				// Tracks start at index 0 once the cover step has finished.
				i = 0;
				
				//Error writing to sd card
				if (!musicPath.exists())
		        {
		        	Toast.makeText(DownloadManager.this,
		        			"Problem writing to SD card.. try again!",
		        			Toast.LENGTH_SHORT).show();
		        	sendintDownload.putExtra("status", 1);
					sendBroadcast (sendintDownload);
		        	DownloadManager.this.finish();
		        }
				else
				{
					isDownloading = true;
			        downloadThread = new AsyncDownload();
					downloadThread.execute();
				}
			}
		}
    }
	
	/**
	 * An AsyncTask runs only once, so each file gets a new instance, and downloadThread always
	 * refers to the one most recently started.
	 */
	class AsyncDownload extends AsyncTask <Void, Void, Void>
	{
		boolean exceptionDownload = false;
	    
		@Override
        protected void onPreExecute()
        {
			pbDownload.setProgress(0);
	    	pbDownload.setMax(100);
	    	
	    	// In the cover step the artist line shows dArtist[0], since i is still 0.
	    	if (!coverDownloaded)
			{
				tvSong.setText("Downloading album art...");
				tvArtist.setText(dArtist[i]);
			}
			else if (coverDownloaded && i < dSong.length)
			{
				// An unchecked track is skipped before any work starts. This instance is
				// cancelled, so AsyncTask calls onCancelled instead of onPostExecute, and a new
				// instance handles the next index. For example, with checked {true,false,true},
				// index 1 is passed over. If i reaches dSong.length, the new instance downloads
				// nothing and its onPostExecute runs the completion branch.
				if (checkedItems[i] == false)	//i++, if song not marked				
				{
					i++;
					downloadThread.cancel(true);
					downloadThread = new AsyncDownload();
			        downloadThread.execute();
				}
				else
				{
					tvSong.setText("(" + (i+1) + "/" + dSong.length + ")  " + 
							dSong[i]);
		        	tvArtist.setText(dArtist[i]);
				}
			}
        }
	    
	    @Override
        protected Void doInBackground(Void... params)
        {
	        	try
	            {
					// The cover is saved as the album name plus ".jpg"; each track as its song
					// name plus ".mp3".
					if (!coverDownloaded)
	        	    {
	        			downloadMedia(dImgLink, dAlbum + ".jpg");
	    			}
					else if (coverDownloaded && i < dSong.length)
					{
						downloadMedia(dmp3s[i], dSong[i] + ".mp3");	//Download individual tracks
					}
	            }
	            catch(Exception e){exceptionDownload = true;}
        	
		    return null;
        } 
	    
	    @Override
	    protected void onPostExecute(Void result)
        {
	    	// After an error no further instance is started, so the chain stops at this file.
	    	if (exceptionDownload)
	    	{
				if (!isOnline())
				{
					Toast.makeText(DownloadManager.this, "Problem downloading... Check internet connection", 
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(DownloadManager.this, "Problem downloading...", Toast.LENGTH_SHORT).show();
				}
			}
	    	else if (!coverDownloaded)
			{
				// The track step reuses i, which is still 0 here.
				coverDownloaded = true;
				downloadThread.cancel(true);
				downloadThread = new AsyncDownload();
		        downloadThread.execute();
			}
			else if (coverDownloaded && i < dSong.length)
			{
				// i is advanced only after writeMetaData has used it for this track.
				i++;
				downloadThread.cancel(true);
				downloadThread = new AsyncDownload();
		        downloadThread.execute();
			}
			else if (coverDownloaded && i == dSong.length)
			{
				pbDownload.setProgress(100);
				sendintDownloadInfo.putExtra("title", dAlbum);
				sendintDownloadInfo.putExtra("progress", "Download Complete!");
				sendBroadcast (sendintDownloadInfo);
				tvSong.setText("Download Complete!");
				updateStorage();
				isDownloading = false;
				if (mMediaIsReady) fetchCheckDisplayAdView.display();
				else adPrompt();
			}
        }
	}
	
	private void adPrompt()
	{
		AlertAd alertAd = new AlertAd(DownloadManager.this, "YOUR_TAPIT_ZONE_ID");
		alertAd.showAlertAd();
	}
	
	/**
	 * Canonical paths resolve ".." and links. The appended separator keeps a sibling like
	 * "Mixhub2" from matching "Mixhub" and makes base itself not count as inside it. An
	 * IOException counts as outside.
	 */
	private boolean isInside(File base, File file)
	{
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Opens one connection to read the content length, then a second stream for the data. For
	 * example, with a length of 5,000,000 bytes and 1,250,000 read, the text shows "1250 / 5000
	 * KB" and "25 %".
	 */
	private void downloadMedia(String fileURL, String fileName) 
	{
		// Slashes become underscores, so the file stays directly inside musicPath.
		fileName = fileName.replace('/', '_').replace(File.separatorChar, '_');
		try {
			URL u = new URL(fileURL);
			URLConnection c = u.openConnection();
			c.connect();
			final int fileLength = c.getContentLength();

			InputStream input = new BufferedInputStream(u.openStream());
			OutputStream output = new FileOutputStream(new File(musicPath, 
					fileName));

			byte data[] = new byte[1024 * 10];
			total = 0;
			int count;
			// The loop ends at end of stream or when isDownloading is cleared; in the latter case
			// the chunk just read is not written.
			while ((count = input.read(data)) != -1 && isDownloading) 
			{
				total += count;
				runOnUiThread(new Runnable() {
					public void run() {
						tvProgressMB.setText(total / 1000 + " / " 
								+ fileLength / 1000 + " KB");
						tvProgressPerc.setText((int) (total * 100 / fileLength)
								+ " %");
					}});
				pbDownload.setProgress((int) (total * 100 / fileLength));	//Update Progress of dload

				// The broadcast text names the album art or the track as "(n/total) name", with n
				// being i+1.
				if (isDownloading)		//Check whether dloading is still on
				{
					if (!coverDownloaded)
					{
						sendintDownloadInfo.putExtra("title", dAlbum);
						sendintDownloadInfo.putExtra("progress", 
								(int) (total * 100 / fileLength) + 
								"% Album art");
						sendBroadcast (sendintDownloadInfo);
					}
					else 
					{
						sendintDownloadInfo.putExtra("title", dAlbum);
						sendintDownloadInfo.putExtra("progress", 
								(int) (total * 100 / fileLength) +
								"% (" + (i+1) + "/" + dSong.length + ") " +
								dSong[i]);
						sendBroadcast (sendintDownloadInfo);
					}
				}
				
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} 
		catch (Exception e)
		{
			// A track that fails goes to doInBackground, which reports it and chains no more
			// tracks; a cover that can't be had is skipped, as LoadMixCover skips it.
			if (coverDownloaded) throw new RuntimeException(e);
		}
		
		// Only tracks are tagged, and only when the download was not cancelled.
		if (coverDownloaded && isDownloading)
		{
			writeMetaData(fileName);
		}
	}
	
	/**
	 * Builds an ID3 v2.3.0 tag from the album and from the artist and title at index i. The track
	 * number is one-based, so index 0 is track 1. ID3 errors are printed and do not stop the
	 * chain.
	 */
	private void writeMetaData(String name)
	{
		//get the file
		File oSourceFile = new File(musicPath + File.separator + name);
		MediaFile oMediaFile = new MP3File( oSourceFile );
		//create an empty ID3 v2.3.0 Tag
		ID3V2_3_0Tag id3v2 = new ID3V2_3_0Tag();
		//set a few of the id3 values
		try {
			id3v2.setAlbum( dAlbum );
			id3v2.setArtist(dArtist[i]);
			id3v2.setTitle( dSong[i]);
			id3v2.setGenre("Hiphop");
			id3v2.setTrackNumber(i+1);
		} catch (ID3Exception e1) {
			e1.printStackTrace();
		}
		//tag the file with the id3v2 tag
		oMediaFile.setID3Tag( id3v2 );
		try {
			//write the changes to the file
			oMediaFile.sync();
		} catch (ID3Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void updateStorage()											//Update media player
	{
		// Broadcasting ACTION_MEDIA_MOUNTED for the storage root prompts a media rescan, so new
		// files show up in players.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
				.parse("file://"+ Environment.getExternalStorageDirectory().getAbsolutePath())));
	}
	
	/**
	 * Used only to choose which error message to show after a failed download.
	 */
	public boolean isOnline() {												//Check for internet
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return activeNetwork != null && activeNetwork.isConnectedOrConnecting(); 
	}
	
	/**
	 * Shows the cover with a reflection. Running out of memory yields null, which leaves the image
	 * view unchanged.
	 */
	private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
	    
	    @Override
        protected Bitmap doInBackground(Void... params) {
	    	Bitmap bitmap = null;
	    	try
			{
	    		bitmap = downloadBitmap(dImgLink);
	    	}
	    	catch (OutOfMemoryError e) {}
	        
	        return bitmap;
        }
	
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	if (result != null) ivAlbumArt.setImageBitmap(result);
	    }
	}
	
/**
 * Returns null for a malformed URL, an I/O error or data that does not decode. If the reflection
 * runs out of memory, the plain bitmap is returned.
 */
private Bitmap downloadBitmap(String fileUrl)
{
	URL myFileUrl = null;         
	try 
	{
		myFileUrl= new URL(fileUrl);         
	} 
	catch (MalformedURLException e) 
	{         
		e.printStackTrace(); 
		return null;
	}
	Bitmap bmImg;
	try 
	{         
		HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();         
		conn.setDoInput(true);         
		conn.connect(); 
		InputStream is = conn.getInputStream();         
		bmImg = BitmapFactory.decodeStream(is);
		if (bmImg != null)
    	{
			try
			{
				bmImg = getReflection(bmImg);
			}
			catch (OutOfMemoryError e) {}
    	}
	} 
	catch (IOException e) 
	{       
		bmImg = null;
	} 
	
	return bmImg;
}

/**
 * For a 200x200 image, the bottom 50 rows are flipped, and the result is 200x250. A 4-pixel strip
 * is drawn with the default paint at y 200, and the flipped rows start at y 204, so their last 4
 * rows fall outside.
 */
private Bitmap getReflection(Bitmap image)
{
    // The gap we want between the reflection and the original image
    final int reflectionGap = 4;
    int width = image.getWidth();
    int height = image.getHeight();

    Matrix matrix = new Matrix();
    matrix.preScale(1, -1);

    Bitmap reflectionImage = Bitmap.createBitmap(image, 0, height - height/4, width, height/4, matrix, false);

    Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/4), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmapWithReflection);
    canvas.drawBitmap(image, 0, 0, null);
    Paint defaultPaint = new Paint();
    canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

    canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

    Paint paint = new Paint();
    LinearGradient shader = new LinearGradient(0, image.getHeight(), 0,
    image.getHeight() + height/4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
    // The gradient spans y 200 to 250. With DST_IN, the alpha of the gradient masks what is
    // already drawn there, fading the reflection toward the bottom.
    paint.setShader(shader);
    // Set the Transfer mode to be porter duff and destination in
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    // Draw a rectangle using the paint with our linear gradient
    canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

    return bitmapWithReflection;    
}

/**
 * Unlike the ArtistWiki version, this one also recurses into AdapterView children.
 */
private void unbindDrawables(View view) 
{
	if (view.getBackground() != null) 
	{
		view.getBackground().setCallback(null);
	}
	if (view instanceof ViewGroup) 
	{
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
		{
			unbindDrawables(((ViewGroup) view).getChildAt(i));
		}
		((ViewGroup) view).removeAllViews();
	}
}

//Fetch a full screen ad to show when the download completes
private void fetchmMedia()
{
	// Fetches the full-screen ad early; the listener set below records when it has been cached.
	fetchCheckDisplayAdView = new MMAdView(this, "YOUR_MM_APID", "MMFullScreenAdTransition", true, null);
	fetchCheckDisplayAdView.setId(1897808290);
	fetchCheckDisplayAdView.fetch();
    	MMAdView.MMAdListener listener = new MyAdListener();
	fetchCheckDisplayAdView.setListener(listener);
}
	
/**
 * Only the caching callback has an effect: it sets mMediaIsReady, which the completion branch of
 * AsyncDownload reads to choose the ad.
 */
public class MyAdListener implements MMAdView.MMAdListener
{
	public void MMAdReturned(MMAdView adview)
	{}
    	
	public void MMAdFailed(MMAdView adview)
	{}

	public void MMAdClickedToNewBrowser(MMAdView adview)
	{}

	public void MMAdClickedToOverlay(MMAdView adview)
	{}

	public void MMAdOverlayLaunched(MMAdView adview)
	{}
    	
	public void MMAdRequestIsCaching(MMAdView adview)
	{}

	public void MMAdCachingCompleted(MMAdView adview, boolean success)	//Only show the full screen ad once it was cached
	{
		if (success) mMediaIsReady = true;
	}
}
}
