package com.GarraRix.Mixes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * <p><b>MixLazyList</b> controls the search capabilities, loading of data, and clicking
 * a mixtape entry in the scrolling list.</p>
 */
public class MixLazyList extends Activity implements AdapterView.OnItemClickListener {
	private LruCache<String, Bitmap> mMemoryCache;
	private ProgressBar pbLoading;
	private EditText etSearch;
	private TextView tvHeading;
	private List<MixtapeItem> mixtapeList;
	private ListView list;
	private InputMethodManager imm;
	AlertDialog.Builder builder;
	private ImageButton ibSearch, ibSearchOptions, ibRefresh, ibNews, ibAppInfo;

	private MixAdapter adapter;
	MixContainer mixtapes;
	protected boolean loadingMore;
	private int search_ID;
	private String searchText;
	private int itemPos = 0;
	private List<MixtapeItem> updateMixtape;
	private boolean exceptionLoadingMore = false;

	String msgAppInfo=null;
	boolean searchByMix = false;

	/* Sets up the initial GUI objects and data on application startup */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);

		/* Prepare the dialog shown when no Internet connection is available */
		createConnectivityDialog();
		
		/* Create memory cache for downloading album artwork */
		createCache();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		/* Set up GUI objects */
		ibNews = (ImageButton) findViewById(R.id.main_ibNews);
		ibNews.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itemintent = new Intent(MixLazyList.this,
						NewsFeed.class);
				startActivity(itemintent);
			}
		});

		ibSearchOptions = (ImageButton) findViewById(R.id.main_searchOpt);
		ibSearchOptions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSearchOpt();
			}
		});

		ibRefresh = (ImageButton) findViewById(R.id.main_ibRefresh);
		// The refresh button is shown only after a load fails.
		ibRefresh.setVisibility(View.INVISIBLE);
		ibRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refreshList();
			}
		});

		ibAppInfo = (ImageButton) findViewById(R.id.about_app);
		ibAppInfo.setImageResource(R.drawable.btn_app_info);
		ibAppInfo.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	initAppInfo();
	        }
	    });

		
		etSearch = (EditText) findViewById(R.id.main_etSearch);
		etSearch.setHint("Search by artist");
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					handled = true;
				}
				return handled;
			}
		});
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		ibSearch = (ImageButton) findViewById(R.id.main_ibSearch);
		ibSearch.setImageResource(R.drawable.btn_search);
		ibSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});

		tvHeading = (TextView) findViewById(R.id.main_tvHeading);
		/* Display the appropriate list heading (either 'Search Results' or 'Showing All Mixtapes') */
		if(search_ID==0){
			tvHeading.setText("  Showing All Mixtapes");
		}else
			tvHeading.setText(" Search Results '"+ searchText +"'");
			
		
		list = (ListView) findViewById(R.id.main_listView);

		pbLoading = (ProgressBar) findViewById(R.id.main_pbLoading);
		pbLoading.setVisibility(View.INVISIBLE);

		/* First list "page" is shown automatically */
		new InitList().execute();
	}

	/* Changes between search by artist and by mixtape depending on selected options */
	protected void setSearchOpt() {
		// Tapping flips the mode; the first tap goes from artist to mixtape search, and both
		// branches clear any typed text.
		if(searchByMix){
			search_ID = 1;
			ibSearchOptions.setImageResource(R.drawable.search_artist);
			etSearch.setText(null);
			etSearch.setHint("Search by artist");
			searchByMix = false;
		}else{
			search_ID = 2;
			ibSearchOptions.setImageResource(R.drawable.search_mixtapes);
			etSearch.setText(null);
			etSearch.setHint("Search by mixtape");
			searchByMix=true;
		}
		
	}

	/* Handles the actual searching by user selected option and inputted data */
	private void search() {
		ibRefresh.setVisibility(View.INVISIBLE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

		// The old scroll listener and adapter are removed first, so the old list cannot trigger a
		// page load for the new query.
		list.setOnScrollListener(null);
		list.setAdapter(null);

		// The search restarts at the first page.
		itemPos = 0;
		// A search with no option chosen falls back to artist search (1); 0 means showing all
		// mixtapes.
		if (search_ID == 0)
			search_ID = 1;
		searchText = etSearch.getText().toString();
		tvHeading.setText(" Search Results '"+ searchText +"'");

		new InitList().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.main_rl1));
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void createCache() {
		/* Sets up an in-memory cache (a quarter of the app's memory class)
		 * to store downloaded album art */
		final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Example: a memory class of 32 MB gives 1024 * 1024 * 32 / 4 = 8,388,608 bytes, so the
		// cache holds about 8 MB of bitmaps before evicting the least recently used.
		final int cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures each entry in bytes so the limit above is a byte budget rather than an
				// entry count; a 200x200 ARGB_8888 bitmap counts as 800 * 200 = 160,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	private void refreshList() {
		/* Refreshes list upon requested to reload data */
		ibRefresh.setVisibility(View.INVISIBLE);
		/* If first page, do not run the 'more' thread. Just reload entire list */
		if (itemPos == 0) {
			new InitList().execute();
		}
		/* If "second" page or greater, append items to view */
		else {
			ibAppInfo.setVisibility(View.INVISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
			Toast.makeText(MixLazyList.this,"Loading Page " + (itemPos+1), Toast.LENGTH_SHORT).show();
			Thread thread = new Thread(null, loadMoreListItems);
			thread.start();

			/* Sets Scroll Listener to watch list */
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				/* Not using this method at the moment */
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				/* Current Listener Method is using */
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int lastInScreen = firstVisibleItem + visibleItemCount;
					/* Loads the next page once a full page (32 items) was loaded and the user scrolled to the end */
					if (mixtapes.getItemCount() >= 32) {
						// Fires only when the last row is on screen and no load is running;
						// onScroll is called many times per gesture.
						if (lastInScreen == totalItemCount && !(loadingMore)) {
							loadingMore = true;
							ibAppInfo.setVisibility(View.INVISIBLE);
							pbLoading.setVisibility(View.VISIBLE);
							Toast.makeText(MixLazyList.this,"Loading Page " + (itemPos+1), Toast.LENGTH_SHORT).show();
							Thread thread = new Thread(null, loadMoreListItems);
							thread.start();

						}
					}
				}

			});
		}

	}

	/* As long as user continues scrolling to the bottom of scrolling
	 * content will continue to dynamically load as it's needed.
	 * More items are loaded when the last visible item is the last entry */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			// The scroll listeners set this before starting the thread, since onScroll fires again
			// before this line runs; it keeps a second page load from starting while this one runs.
			loadingMore = true;
			/* Update list in back ground and return with results */
			updateMixtape = updateList();
			runOnUiThread(returnRes);
		}

		/* Main Logic and controls for dynamically loading list */
		private List<MixtapeItem> updateList() {
			/* New mixtape container to create more objects */
			mixtapes= new MixContainer();
			try {
				exceptionLoadingMore = false;
				if (search_ID == 0) {
					mixtapes.updateList(itemPos, null, 0);
				} else {
					mixtapes.updateList(itemPos, searchText, search_ID);
				}
			} catch (Exception e) {
				exceptionLoadingMore = true;
			}
			/* Page Load error checks */
			if (exceptionLoadingMore || mixtapes.getItemCount() == 0) {
				/* Removes scrolling Listener so doesn't catch 'end' of list again
				 * Prevents continuous loading of pages once we've hit the last page */
				list.setOnScrollListener(null);
			} else {
				/* Move on to the next page */
				itemPos++;
			}
			return mixtapes.getAllItem();
		}
	};

	private Runnable returnRes = new Runnable() {
		public void run() {
			/* If error, display form of error to the user */
			if (exceptionLoadingMore) {
				// No active network gets the dialog; a connection that exists but still failed
				// gets the shorter toast.
				if (!isOnline()) {
					builder.show();
				} else {
					Toast.makeText(MixLazyList.this,"Problem obtaining mixtape...", Toast.LENGTH_SHORT).show();
				}
				pbLoading.setVisibility(View.INVISIBLE);
				// The refresh button becomes the only way to retry once the scroll listener is
				// gone.
				ibRefresh.setVisibility(View.VISIBLE);
			}
			else {
				/* Add new datas to current list and display to user */
				if (updateMixtape != null && updateMixtape.size() > 0) {
					for(int i=0;i<updateMixtape.size();i++)
						adapter.add(updateMixtape.get(i));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				// Cleared only after success, so after an error the scroll listener stays blocked
				// until a refresh succeeds.
				loadingMore = false;
				pbLoading.setVisibility(View.INVISIBLE);
				ibAppInfo.setVisibility(View.VISIBLE);
			}
		}
	};

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/* Search for album art in cache before downloading */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/* Upon an item being clicked, start a new listing activity 
	 * with selected mixtape being passed along */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(isOnline()){
			Intent itemintent = new Intent(MixLazyList.this,TrackListing.class);
			Bundle b = new Bundle();
			/* Assign values to bundle */
			b.putString("link", adapter.getItem(position).get_mix_Link());
			b.putString("dj",adapter.getItem(position).get_Dj());
			b.putString("title",adapter.getItem(position).get_title());
			b.putString("imglink", adapter.getItem(position).get_Image_Link());
			/* Remove Latest Mixtape markers if applicable */
			String title = adapter.getItem(position).get_title();
			String cleanTitle;
			// "(New Today)" is checked first because it would also match a search for the shorter
			// marker's text.
			if (title.contains("(New Today)"))
				cleanTitle = title.replace("(New Today)", "");
			else if(title.contains("(New)"))
				cleanTitle = title.replace("(New)", "");	
			else cleanTitle = title;
			/* Separates out mixtape Title from Artist Name */
			String albumTitle;
			if (cleanTitle.contains(" - "))
				albumTitle = cleanTitle.split(" - ")[1];
			else
				albumTitle = cleanTitle;
			/* Put Album Title in bundle */
			b.putString("albumTitle", albumTitle);
			/* "Attaches" bundle to intent */
			itemintent.putExtra(android.content.Intent.EXTRA_INTENT, b);
	
			startActivity(itemintent);
		}else builder.show();
	}

	private void unbindDrawables(View view) {
		/* Clean's up view upon closing to reduce memory usage */
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Adapter views are skipped because removeAllViews is not supported on them; their rows
		// are not unbound.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		/* No active network at all counts as offline */
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		
	}

	/* Creates error message if no network is available on the device
	 * or network connection hits a server issue */
	private void createConnectivityDialog(){
		String builderMsg = "No Internet Connection!";		
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Error!");
		builder.setMessage(builderMsg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
			}
		});
		// Only builds the dialog once; each builder.show() call creates and shows a new dialog
		// from the same settings.
		builder.create();
	}

	/* Loads the first page of entries for the list */
	class InitList extends AsyncTask<Void, Void, Void> {
		boolean exception = false;
		@Override
		protected void onPreExecute() {
			ibAppInfo.setVisibility(View.INVISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) { 
			mixtapes = new MixContainer();
			try {
				if (search_ID == 0) {
					mixtapes.updateList(itemPos, null, 0);
				} else {
					mixtapes.updateList(itemPos, searchText, search_ID);
				}
			} catch (Exception e) {
				exception = true;
			}
			/* Only keep the results if loading worked and mixtapes were returned */
			if (!exception && mixtapes.getItemCount() != 0) {
				itemPos++;
				mixtapeList = mixtapes.getAllItem();
			}	
			return null;
		}
		protected void onPostExecute(Void result) {
			pbLoading.setVisibility(View.INVISIBLE);
			ibAppInfo.setVisibility(View.VISIBLE);
			/* If Unable to download mixtapes from server */
	    	 if(exception){
	    		 pbLoading.setVisibility(View.INVISIBLE);
	    		 if (!isOnline()) {
						builder.show();
					} else {
						Toast.makeText(MixLazyList.this,
								"Problem obtaining mixtape...",
								Toast.LENGTH_SHORT).show();
					}
	    		 ibAppInfo.setVisibility(View.INVISIBLE);
					ibRefresh.setVisibility(View.VISIBLE);
	    		
	    	 }/* Server OK, but no mixtapes returned for whatever reason */
	    	 else if (mixtapes.getItemCount() == 0) {
				Toast.makeText(MixLazyList.this, "No mixtapes found!",
						Toast.LENGTH_SHORT).show();
				list.setAdapter(null);
			} /* Installs the adapater, item listener, and scroll listener on list */
			else {
				// The adapter wraps mixtapeList itself, so later adapter.add calls grow this same
				// list, which getView reads by position.
				adapter = new MixAdapter(mixtapeList);
				list.setAdapter(adapter);
				list.setOnItemClickListener(MixLazyList.this);
				list.setOnScrollListener(new AbsListView.OnScrollListener() {
					/* Not using this method at the moment */
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					/* Current Listener Method is using */
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						int lastInScreen = firstVisibleItem + visibleItemCount;
						if (mixtapes.getItemCount() >= 32) {
							if (lastInScreen == totalItemCount && !(loadingMore)) {
								loadingMore = true;
								ibAppInfo.setVisibility(View.INVISIBLE);
								pbLoading.setVisibility(View.VISIBLE);
								Toast.makeText(MixLazyList.this,"Loading Page " + (itemPos+1), Toast.LENGTH_SHORT).show();
								Thread thread = new Thread(null, loadMoreListItems);
								thread.start();
							}
						}
					}

				});
			}
		}
	}
	
	/* Sets up the adapter to populate list with new mixtape objects */
	class MixAdapter extends ArrayAdapter<MixtapeItem> {
		public MixAdapter(List<MixtapeItem> mixtapeList) {
			super(MixLazyList.this, R.layout.item, mixtapeList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MixHolder mixes = null;

			/* Checks for an instantiated view as the adapter to avoid spawning 
			 * views when done scrolling down & back */
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				/* Parent can be either ListView or ScrollView 
				 * Using group conserves some memory */
				row = inflater.inflate(R.layout.item, parent, false);
				mixes = new MixHolder(row);
				row.setTag(mixes);
			} else {
				/* Assigns already made view */
				mixes = (MixHolder) row.getTag();
			}

			// Reads the outer list by position; it stays in step with the adapter only because
			// both use the same list object.
			mixes.populateFrom(mixtapeList.get(position));

			return (row);
		}

		/* Creates new mixtape "object" for the adapter to use */
		private class MixHolder {
			private TextView _dj = null;
			private TextView _title = null;
			private ImageView _mixCover = null;
			private String _imgLink = null;

			/* Each mixtape has a dj name, mixtape title, and album art.
			 * Attach them to the adapter to be displayed */
			MixHolder(View row) {
				_dj = (TextView) row.findViewById(R.id.text);
				_title = (TextView) row.findViewById(R.id.Text2);
				_mixCover = (ImageView) row.findViewById(R.id.image);
			}

			/* Add new mixtape to the list */
			void populateFrom(MixtapeItem item) {
				_dj.setText(item.get_Dj());
				_title.setText(item.get_title());
				_imgLink = item.get_Image_Link();
				// The key is the item's String.valueOf form, not its image link, so two items with
				// the same cover URL get separate cache entries.
				String imageKey = String.valueOf(item);
				Bitmap bitmap = getBitmapFromMemCache(imageKey);
				/* Search current cache for image before re-download */
				if (bitmap != null) {
					_mixCover.setImageBitmap(bitmap);
				} else {
					ImageDownloader download = new ImageDownloader();
					download.download(_imgLink, _mixCover, imageKey);
				}
			}
		}
	}
	

	public class ImageDownloader {
		/* Starts a download unless one for the same URL is already running for this view */
		public void download(String url, ImageView imageView, String key) {
			// A false result means this view already has a running task for the same URL, so no
			// second download is started.
			if (cancelPotentialDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				// The placeholder drawable carries a weak link back to its task; that link is how
				// later calls and the finished task tell which download the view is waiting for.
				imageView.setImageDrawable(downloadedDrawable);
				String cookie = null;
				task.execute(new String[]{url, cookie, key});
			}
		}

		/* Cancels any current downloading tasks. Keeps images from
		 * being returned and placed in the wrong view */
		private boolean cancelPotentialDownload(String url, ImageView imageView) {
			BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
			if (bitmapDownloaderTask != null) {
				String bitmapUrl = bitmapDownloaderTask.url;
				// A different or missing URL means the row was recycled for another item, so the
				// old task is cancelled before the new one is attached.
				if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
					bitmapDownloaderTask.cancel(true);
				} else {
					return false;
				}
			}
			return true;
		}

		/* Gets current BitmapDownloaderTask object */
		private BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof DownloadedDrawable) {
					DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
					return downloadedDrawable.getBitmapDownloaderTask();
				}
			}
			return null;
		}

		/* Downloads and decodes the image at the given URL; returns null for a link that is not
		 * a URL and on I/O errors */
		private Bitmap downloadBitmap(String fileUrl) {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(fileUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
			Bitmap bmImg = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				// Only the connect step is bounded at 30 seconds; reading the stream has no
				// timeout set here.
				conn.setConnectTimeout(30000);
				conn.connect();
				InputStream is = conn.getInputStream();
				bmImg = BitmapFactory.decodeStream(is);

			} catch (IOException e) {
			}        
			return bmImg;
		}

		/* Downloads a bitmap in the background and places it in its view
		 * if that view is still waiting for this task */
		class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
			private String url, cacheKey;
			private final WeakReference<ImageView> imageViewReference;

			public BitmapDownloaderTask(ImageView imageView) {
				imageViewReference = new WeakReference<ImageView>(imageView);
			}


			@Override
			protected Bitmap doInBackground(String... params) {
				cacheKey = params[2];
				Bitmap bitmap = null;
				try {
					bitmap = downloadBitmap(params[0]);
				} catch (OutOfMemoryError ex){
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A cancelled task still reaches here; dropping its bitmap keeps a stale image out
				// of the view and out of the cache.
				if (isCancelled()) {
					bitmap = null;
				}
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
					// Only the task the view still points to may fill it, which keeps a slow
					// download from landing in a row that now shows another mixtape.
					if (this == bitmapDownloaderTask) {
						imageView.setImageBitmap(bitmap);
						// Failed downloads return null and are never cached, so the next bind of
						// that row tries again.
						if(cacheKey!=null && bitmap!=null){
							addBitmapToMemoryCache(cacheKey, bitmap);
						}
					}
				}
			}
		}

		class DownloadedDrawable extends ColorDrawable {
			private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

			public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
				super(Color.BLACK);
				bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			}

			public BitmapDownloaderTask getBitmapDownloaderTask() {
				return bitmapDownloaderTaskReference.get();
			}
		}
	}
	/* Launches an AlertDialog that contains information about the application */
	private void initAppInfo(){
		msgAppInfo ="Mix.HipHop is a native android app streamlined to provide users " +
				"a great listening experience.  Have issues/suggestions? Please email " +
				"us for support. Love this app? Rate us now!";
		AlertDialog.Builder bldAppInfo = new AlertDialog.Builder(this);
		bldAppInfo.setCancelable(true);
		bldAppInfo.setTitle("About Mix.Hiphop");
		bldAppInfo.setMessage(msgAppInfo);
		bldAppInfo.setPositiveButton("Email Us", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                emailDevs();
	           }
	       });
		bldAppInfo.setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                rateApp();
	           }
	       });
		bldAppInfo.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
			}
		});
		bldAppInfo.create();
		bldAppInfo.show();
		
	}
	/* Email developers with feature requests, bug reporting, etc... */
	private void emailDevs() {
		String mailId = "mixsupport@mail.example";
		Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", mailId, null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Mix.Hiphop Customer Support");
		startActivity(Intent.createChooser(emailIntent,
				"Send your email via:"));
	}

	private void rateApp(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.GarraRix.Mixes"));
		startActivity(intent);
	}
}
