/*
 * Fetches an RSS news feed over the network, lists its items, and opens a tapped item in the
 * Webview activity. onCreate wires the back button and starts LoadFeeds. LoadFeeds shows the
 * progress bar and runs getFeed off the UI thread, which SAX-parses the stream through RSSHandler.
 * Back on the UI thread it binds an RSSAdapter to the list, or shows a toast on failure. The
 * parsed feed and its item list, held in feed and model, back both the list rows and onItemClick,
 * which is registered only after a successful load.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsFeed extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Written by the background task and read by onItemClick to look up the tapped item by
	 * position.
	 */
	private RSSFeed feed = null;
	/**
	 * Replaced by the feed's own list in doInBackground; the adapter is built afterwards so that
	 * it wraps this new list and not the empty initial one.
	 */
	private List<RSSItem> model = new ArrayList<RSSItem>();
	private RSSAdapter adapter = null;
	private String feedLink = "http://feeds.feedburner.com/hiphopdx/news?format=xml";
	private ProgressBar pb;
	private ImageButton ibBack;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeeds);

		ibBack = (ImageButton) findViewById(R.id.nf_ibBack);

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pb = (ProgressBar) findViewById(R.id.nf_pbLoading);

		LoadFeeds loading = new LoadFeeds();
		loading.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.nf_rl1));
		System.gc();
	}

	/**
	 * Walks the view tree depth-first, detaching background drawables and removing children;
	 * AdapterView subtrees are skipped because removeAllViews is unsupported on them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	private void showToast(String toast) {
		Toast t = Toast.makeText(this, toast, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * Returns null when any step throws, since the exception is swallowed; callers detect failure
	 * by that null.
	 */
	private RSSFeed getFeed(String urltoRssFeed) {
		RSSFeed feed = null;
		try {
			URL url = new URL(urltoRssFeed);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// RSSHandler matches elements by localName, which only a namespace-aware parser fills in.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();

			// External entities resolve to empty input
			xmlreader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			RSSHandler theRSSHandler = new RSSHandler();

			xmlreader.setContentHandler(theRSSHandler);

			InputSource is = new InputSource(url.openStream());

			xmlreader.parse(is);

			feed = theRSSHandler.getFeed();
		} catch (Exception e) {
		}

		return feed;
	}

	class RSSAdapter extends ArrayAdapter<RSSItem> {
		public RSSAdapter() {
			super(NewsFeed.this, R.layout.news_item, model);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their RSSHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			View row = convertView;
			RSSHolder rSS;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.news_item, parent,
						false);

				rSS = new RSSHolder(row);
				row.setTag(rSS);
			} else {
				rSS = (RSSHolder) row.getTag();
			}

			rSS.populateFrom(model.get(position));
			return row;
		}
	}

	static class RSSHolder {
		private TextView htitle = null;
		private TextView hdescription = null;

		RSSHolder(View row) {
			htitle = (TextView) row.findViewById(R.id.title);
			hdescription = (TextView) row.findViewById(R.id.description);
		}

		void populateFrom(RSSItem i) {
			htitle.setText(i.get_title());
			// With no "<div" the end index is -2, and with "<div" at the start it is -1. Both
			// throw: with no "<div" the whole description is shown, otherwise nothing.
			try {
			// For "News text <div...", indexOf gives 10 and substring(0, 9) yields "News text",
			// dropping the character just before the tag.
			hdescription.setText(i.get_description().substring(0,
					i.get_description().indexOf("<div") - 1));
			} catch (StringIndexOutOfBoundsException e) {
				hdescription.setText(i.get_description().contains("<div") ? "" : i.get_description());
			}
		}
	}

	public class LoadFeeds extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground finishes.
		 */
		boolean errorLoading = false;

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				feed = getFeed(feedLink);
				// If getFeed returned null this dereference throws, and the catch turns that into
				// errorLoading.
				model = feed.getAllItem();
			} catch (Exception ee) {
				errorLoading = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!errorLoading) {
				adapter = new RSSAdapter();

				ListView itemlist = (ListView) findViewById(R.id.nf_listView);

				// Guards against a null ListView, which findViewById returns when the id is absent
				// from the layout.
				try {
					itemlist.setAdapter(adapter);
					itemlist.setOnItemClickListener(NewsFeed.this);
				} catch (NullPointerException e) {
					showToast("Problem obtaining news feeds!");
				}
			} else {
				showToast("Problem obtaining news feeds!");
			}

			pb.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent itemintent = new Intent(this, Webview.class);
		Bundle b = new Bundle();
		b.putString("link", feed.getItem(position).get_link());
		String description = feed.getItem(position).get_description();
		// Uses the same cut as the list rows: the whole description when it has no "<div", and ""
		// when it starts with one. Positions match because `model` is this feed's own list.
		int divIndex = description.indexOf("<div");
		// For "Hello <div>x", divIndex is 6 and the summary is "Hello".
		b.putString("summary", divIndex > 0 ? description.substring(0, divIndex - 1)
				: divIndex < 0 ? description : "");
		// The link and summary travel as one Bundle stored under the EXTRA_INTENT key, so the
		// receiving activity must read them from there.
		itemintent.putExtra(Intent.EXTRA_INTENT, b);
		startActivity(itemintent);
	}

}
