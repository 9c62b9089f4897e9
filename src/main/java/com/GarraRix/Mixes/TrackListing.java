/*
 * Shows one mix: it reads the mix link, DJ, title and cover link from the starting intent's
 * bundle, then loads the cover and the track page in two AsyncTasks. The track task fetches the
 * page with Jsoup on a background thread and fills parallel title and mp3 arrays. On the UI thread
 * it splits each title into artist and song arrays and builds the list. Tapping a track hands
 * every array plus its position to MusicPlayer; the download button, usable once tracks are
 * loaded, opens a checklist and passes the choices to DownloadManager.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import org.jsoup.select.Elements;

public class TrackListing extends Activity {

	private ListView trackList;
	private ImageButton btnDownloadAll, ibBack;
	/**
	 * trackTitle and trackmp3 are parallel arrays sized by the track count, so index i in each
	 * refers to the same track.
	 */
	private String[] trackTitle;
	private String[] trackmp3;
	private TextView tvDj, tvMixTitle;
	private ImageView ivMixCover;
	/**
	 * These are filled on the UI thread after loading; from the first title that fails to split
	 * onward, entries stay null.
	 */
	private String _artistsShow[], _songsShow[];
	private String _title;
	private String _link;
	private String _dj;
	private String _imgLink, _albumShow;
	private TrackAdapter adapter;
	private ProgressBar pbLoading;
	private int numberOfTracks;
	private Document html = null;
	boolean coverDownloaded = false;
	/**
	 * Set true only once the list adapter is built; the download button checks it so that
	 * selectTracks runs only after _songsShow exists.
	 */
	private boolean trackDownloaded = false;
	/**
	 * Holds one flag per song in the download dialog; the dialog writes toggles into this array in
	 * place, and downloadMix sends it on.
	 */
	public boolean[] checkedItems = null;
	boolean isDownloaded = false;
	private static final String TRACK_OPERATION = "Track Operation";
	private LocalyticsSession localyticsSession;

	/**
	 * Reads the mix details from the bundle stored under Intent.EXTRA_INTENT, the same key this
	 * class uses when starting MusicPlayer and DownloadManager; with no bundle, every field stays
	 * null.
	 */
	private void startIntent() {
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			Bundle b = startingIntent
					.getBundleExtra(Intent.EXTRA_INTENT);
			if (b != null) {
				_link = b.getString("link");
				_dj = b.getString("dj");
				_title = b.getString("title");
				_imgLink = b.getString("imglink");
				_albumShow = b.getString("albumTitle");
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.track_listings);

		// Must run before the views are filled and the loaders start, since both read the fields
		// it sets; the Localytics session created next is needed by onResume and onPause.
		startIntent();

		// Initialize Localytics
		initLocalytics();

		this.ibBack = (ImageButton) findViewById(R.id.tl_ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		this.pbLoading = (ProgressBar) findViewById(R.id.tl_pbLoading);
		// The bar stays hidden until LoadMixTracks.onPreExecute shows it.
		this.pbLoading.setVisibility(View.INVISIBLE);

		this.tvDj = (TextView) findViewById(R.id.tl_tvMixDj);
		this.tvMixTitle = (TextView) findViewById(R.id.tl_tvMixTitle);
		this.ivMixCover = (ImageView) findViewById(R.id.tl_ivMixCover);

		this.trackList = (ListView) findViewById(R.id.track_listView);
		this.btnDownloadAll = (ImageButton) findViewById(R.id.tl_btnDownloadAll);

		// Localytics tag Event
		this.btnDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the track task succeeds, the button only shows a wait message.
				if (!trackDownloaded) {
					Toast.makeText(TrackListing.this,
							"Loading tracks. Please wait...", Toast.LENGTH_SHORT).show();
				} else {

					// The event is tagged on a separate thread, so the click does not wait on it;
					// selectTracks then runs at once on the UI thread.
					Thread loggingThread = new Thread(new Runnable() {
						public void run() {
							localytics_trackOperation("Download LiveMixtapes");
						}
					});
					loggingThread.start();
					selectTracks();
				}
			}
		});

		this.tvDj.setText(this._dj);
		this.tvMixTitle.setText(this._title);

		// Both loaders start together and run independently; a failed cover load does not affect
		// trackDownloaded.
		LoadMixCover coverLoading = new LoadMixCover();
		coverLoading.execute();

		LoadMixTracks tracksLoading = new LoadMixTracks();
		tracksLoading.execute();
	}

	@Override
	protected void onPause() {
		// Closes and uploads the session opened in onResume, so each pause pairs with the open
		// before it.
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localyticsSession.open();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* Parse Tracks from website */
	private void parseTracks() {
		try {
			// On IOException, html keeps its previous value, which is null on first load;
			// countTracks then throws NullPointerException, and doInBackground records that as a
			// load failure.
			this.html = Jsoup.connect(this._link).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Obtain number of tracks in playlist */
	private int countTracks() {
		// Counts the elements with class track-td; extractTracks reads the same class, so the
		// title array exactly fits this count.
		Elements trackNum = html.getElementsByClass("track-td");

		return trackNum.size();
	}

	private void extractTracks() {
		Elements titleElements = html.getElementsByClass("track-td");
		for (int i = 0; i < titleElements.size(); i++)
			this.trackTitle[i] = titleElements.get(i).text();

		Elements checkElements = html.getElementsByClass("track-check");
		// trackmp3 is sized by the track-td count: more track-check elements throw
		// ArrayIndexOutOfBoundsException, caught as a failure in doInBackground, and fewer leave
		// later entries null.
		for (int j = 0; j < checkElements.size(); j++)
			this.trackmp3[j] = "http://www.livemixtapes.com/play/"
					+ checkElements.get(j).attr("value");
	}

	/**
	 * Opens the URL and decodes the response; an IOException yields null. A malformed URL leaves
	 * myFileUrl null, so openConnection throws NullPointerException, which LoadMixCover catches.
	 */
	private Bitmap downloadBitmap(String fileUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		InputStream is = null;
		Bitmap bmImg = null;
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// BitmapFactory returns null when the stream is not a decodable image.
			bmImg = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		}
		return bmImg;
	}

	/**
	 * Downloads the cover off the UI thread and sets it on the ImageView only if no exception was
	 * caught; a null bitmap from a failed read is still set.
	 */
	private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
		boolean exceptionLoadMixCover = false;
		Bitmap img = null;

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				img = downloadBitmap(TrackListing.this._imgLink);
			} catch (Exception e) {
				exceptionLoadMixCover = true;
			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (!exceptionLoadMixCover)
				ivMixCover.setImageBitmap(result);
		}
	}

	public class LoadMixTracks extends AsyncTask<Void, Void, Void> implements
			AdapterView.OnItemClickListener {
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs only
		 * after doInBackground finishes.
		 */
		boolean exceptionLoadMixTracks = false;

		@Override
		protected void onPreExecute() {
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				parseTracks();

				// The arrays are allocated from the count before extractTracks fills them by
				// index.
				numberOfTracks = countTracks();
				trackTitle = new String[numberOfTracks];
				trackmp3 = new String[numberOfTracks];
				extractTracks();
			} catch (Exception e) {
				exceptionLoadMixTracks = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			/* Was there an exception when executing doInBackground()? */
			if (exceptionLoadMixTracks) {
				pbLoading.setVisibility(View.INVISIBLE);
				// isOnline tells a missing connection apart from a page that loaded but could not
				// be parsed.
				if (!isOnline())
					Toast.makeText(TrackListing.this,
							"Problem downloading... Check internet connection",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(TrackListing.this,
							"Problem obtaining tracks...", Toast.LENGTH_SHORT)
							.show();
			} 
			
			else {
				pbLoading.setVisibility(View.INVISIBLE);

				_artistsShow = new String[numberOfTracks];
				_songsShow = new String[numberOfTracks];

				try {
					for (int i = 0; i < numberOfTracks; i++) {
						// The title must hold " - " with at least 4 characters before it and 7
						// after the song; e.g. "01. Artist - Song (3:45)" gives "Artist" and
						// "Song". With no " - ", parts[1] throws ArrayIndexOutOfBoundsException,
						// which this catch handles like a short title.
						String[] parts = trackTitle[i].split(" - ");						
						String artist = parts[0].substring(4);
						CharSequence song = parts[1].subSequence(0,parts[1].length() - 7);
						_artistsShow[i] = artist;
						_songsShow[i] = song.toString();
					}
				} catch (IndexOutOfBoundsException e) {
					Toast.makeText(TrackListing.this,
							"Problem obtaining tracks...", Toast.LENGTH_SHORT)
							.show();
				}

				// The list is built even after a split failure, so every title shows while later
				// artist and song entries may be null.
				adapter = new TrackAdapter(trackTitle);
				trackList.setAdapter(adapter);
				// Set only here, after the adapter exists; this is what unlocks the download
				// button.
				trackDownloaded = true;
				// This task object itself handles taps, so it stays referenced as the listener
				// after it finishes.
				trackList.setOnItemClickListener(this);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isOnline()) {
				Thread loggingThread = new Thread(new Runnable() {
					public void run() {
						localytics_trackOperation("Play LiveMixtapes");
					}
				});

				loggingThread.start();
				Intent itemintent = new Intent(TrackListing.this,
						MusicPlayer.class);
				Bundle b = new Bundle();
				// MusicPlayer gets the whole parallel arrays plus the tapped position, so their
				// indexes must line up.
				b.putStringArray("trackTitle", trackTitle);
				b.putStringArray("trackmp3", trackmp3);
				b.putStringArray("artist", _artistsShow);
				b.putStringArray("songs", _songsShow);

				b.putInt("position", position);
				b.putInt("numberOfTracks", numberOfTracks);
				b.putString("dj", _dj);
				b.putString("title", _albumShow);
				b.putString("imglink", _imgLink);
				itemintent.putExtra(Intent.EXTRA_INTENT, b);
				startActivity(itemintent);
			} else {
				Toast.makeText(TrackListing.this,
						"Problem downloading... Check internet connection",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class TrackAdapter extends ArrayAdapter<String> {
		public TrackAdapter(String[] objects) {
			// Backed by the trackTitle field, which getView also indexes by position.
			super(TrackListing.this, R.layout.track_item, trackTitle);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			TrackHolder tracks;

			// A row is inflated only when the list offers none to recycle; the holder kept as the
			// row's tag saves repeating findViewById on reused rows.
			if (row == null) {
				row = getLayoutInflater()
						.inflate(R.layout.track_item, parent, false);
				tracks = new TrackHolder(row);
				row.setTag(tracks);
			} else {
				tracks = (TrackHolder) row.getTag();
			}

			tracks.populateFrom(trackTitle[position]);

			return row;
		}

		private class TrackHolder {
			private TextView _title = null;

			TrackHolder(View row) {
				_title = (TextView) row.findViewById(R.id.tv_track_item);
			}

			void populateFrom(String title) {
				_title.setText(title);
			}
		}
	}

	public void selectTracks() {
		// Sized by _songsShow so that each dialog item has one flag; all start checked, so
		// pressing Download without changes selects every song.
		checkedItems = new boolean[_songsShow.length];
		for (int check = 0; check < checkedItems.length; check++)
			checkedItems[check] = true;

		AlertDialog.Builder selTracks = new AlertDialog.Builder(this);

		selTracks.setTitle("Select songs to download");
		// The click listener does nothing; the selection lives in checkedItems, which the dialog
		// updates itself.
		selTracks.setMultiChoiceItems(_songsShow, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

					}
				});

		selTracks.setPositiveButton("Download",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// downloadMix reads checkedItems as the dialog left it.
						downloadMix();
					}
				});

		selTracks.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		selTracks.create();
		selTracks.show();
	}

	/**
	 * Sends the arrays and checked flags to DownloadManager in the same EXTRA_INTENT bundle
	 * layout; in the cover link, "tn_cover" becomes "cover", so a path ending tn_cover.jpg ends
	 * cover.jpg.
	 */
	private void downloadMix() {

		Intent itemintent = new Intent(this, DownloadManager.class);

		Bundle b = new Bundle();
		b.putStringArray("trackmp3", trackmp3);
		b.putStringArray("artist", _artistsShow);
		b.putStringArray("songs", _songsShow);
		b.putString("album", _albumShow);
		b.putBooleanArray("checked", checkedItems);
		b.putInt("numberOfTracks", numberOfTracks);
		b.putString("imglink", _imgLink.replace("tn_cover", "cover"));

		itemintent.putExtra(Intent.EXTRA_INTENT, b);
		startActivity(itemintent);
	}

	public boolean isOnline() {
		// A network that is still connecting counts as online; a null active network means
		// offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	/* Initialize LocalyticsSession */
	private void initLocalytics() {
		// Opens and uploads at once; after that, onResume opens again and onPause closes and
		// uploads.
		localyticsSession = new LocalyticsSession(getApplicationContext(),
				"YOUR_LOCALYTICS_APP_KEY");
		localyticsSession.open();
		localyticsSession.upload();
	}

	/**
	 * Tags one event named by TRACK_OPERATION with a single attribute holding the operation type,
	 * such as "Play LiveMixtapes".
	 */
	public void localytics_trackOperation(String type) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("Track Operation Type", type);

		localyticsSession.tagEvent(TRACK_OPERATION, values);

	}
}
