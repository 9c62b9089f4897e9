/*
 * Checks the news screen end to end: opening it from the main list's news button, listing the
 * feed, showing each article in the in-app Webview activity and moving through its history, the
 * toast when the feed can't be read, and RSSHandler with the row holder on a hand-written feed.
 * Articles are checked as the HTML the WebView was last given, read through Host.page, so
 * assertions match markup strings, not rendered text.
 */
package com.GarraRix.Mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends WithSite {

	/**
	 * Goes through MixLazyList's news button so that the intent is the one the app builds;
	 * Host.launched then builds NewsFeed from it.
	 */
	private NewsFeed openFromMainScreen() throws Exception {
		MixLazyList main = Robolectric.buildActivity(MixLazyList.class).setup().get();
		main.findViewById(R.id.main_ibNews).performClick();
		return Host.launched(main);
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a feed item and returns the HTML that Webview loads for it. */
	private static Webview article(NewsFeed news, ListView list, int position) throws Exception {
		// The row is clicked with no view, its position used as the id too; Host.launched then
		// builds the Webview activity from the intent the click started.
		list.performItemClick(null, position, position);
		Webview view = Host.launched(news);
		WebView page = view.findViewById(R.id.webview);
		// Waiting covers a page that is loaded after the activity starts.
		Host.waitFor("the article", () -> Host.page(page) != null);
		return view;
	}

	private static String html(Webview view) {
		return Host.page(view.findViewById(R.id.webview));
	}

	@Test
	public void listsTheFeedAndShowsEachArticle() throws Exception {
		NewsFeed news = openFromMainScreen();
		ListView list = news.findViewById(R.id.nf_listView);
		Host.waitFor("the feed", () -> list.getAdapter() != null);
		// Three items in the stub feed give three rows.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Lil Vortex Announces Summer Tour", rowText(list, 0, R.id.title));
		assertEquals("Lil Vortex takes the new mixtape on the road this summer.", rowText(list, 0, R.id.description));

		Webview grid = article(news, list, 0);
		Intent opened = grid.getIntent();
		String link = opened.getBundleExtra(Intent.EXTRA_INTENT).getString("link");
		assertEquals("http://www.hiphopdx.com/index/news/id.0/title.lil-vortex-announces-summer-tour", link);
		assertTrue(html(grid).contains("<b>Lil Vortex Announces Summer Tour</b>"));
		assertTrue(html(grid).contains("<img src=\"http://www.livemixtapes.com/images/news/0/cover.png\">"));
		assertTrue(html(grid).contains("<p>The tour opens in Atlanta in June and runs for thirty dates.</p>"));
		// The "#1" survives, which Host.page shows only for loadDataWithBaseURL; text given to
		// loadData would be cut at the "#".
		assertTrue(html(grid).contains("<p>Tickets go on sale Friday, a week after the single hit #1.</p>"));
		assertTrue(html(grid).contains("<a href=\"" + link + "\">[Go to original article]</a>"));

		View menu = grid.findViewById(R.id.wv_options), back = grid.findViewById(R.id.wv_back),
				forward = grid.findViewById(R.id.wv_forward), browser = grid.findViewById(R.id.wv_open_browser);
		// The menu shows the back and browser buttons; browser opens the current link outside the
		// app.
		menu.performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, browser.getVisibility());
		browser.performClick();
		assertEquals(link, shadowOf(grid).getNextStartedActivity().getData().toString());

		WebView page = grid.findViewById(R.id.webview);
		String other = "http://www.hiphopdx.com/index/news/id.1/title.x";
		for (String url : new String[] {link, other}) {
			// Each link followed inside the page stays in this view: the client returns true and
			// loads the URL itself.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
			assertEquals(url, shadowOf(page).getLastLoadedUrl());
			shadowOf(page).pushEntryToHistory(url); // the engine's part: the loaded page joins the history
		}
		// Back and forward move between the two pushed entries; browser then opens the current
		// page, not the first link.
		back.performClick();
		assertEquals(link, page.getUrl());
		forward.performClick();
		assertEquals(other, page.getUrl());
		browser.performClick();
		assertEquals(other, shadowOf(grid).getNextStartedActivity().getData().toString());
		// At the newest entry there is nothing ahead, so the menu leaves forward hidden.
		menu.performClick();
		assertEquals(View.INVISIBLE, forward.getVisibility());

		String byline = html(article(news, list, 1));
		assertTrue(byline.contains("<b>MC Basalt Signs With Indie Label</b>"));
		assertTrue(byline.contains("By Staff"));
		assertTrue(byline.contains("<p>A new single is due next month.</p>"));
		// Whitespace is stripped before matching, so only the order is checked: two breaks, then
		// the summary, at the end of the body.
		String summary = html(article(news, list, 2)).replaceAll("\\s+", "");
		assertTrue(summary.contains("<br><br>Anewvideoarrivedwithoutwarningovernight.</body>"));
	}

	@Test
	public void aFeedThatCannotBeReadSaysSo() throws Exception {
		// With the site stopped, the feed fetch fails, showing a toast and leaving no adapter.
		site.stop();
		NewsFeed news = openFromMainScreen();
		Host.waitFor("the error", () -> "Problem obtaining news feeds!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) news.findViewById(R.id.nf_listView)).getAdapter());
	}

	/** RSSHandler keeps each item's own fields; the list row cuts the description before "<div". */
	@Test
	public void handlerReadsEachItemsFieldsAndRowsCutTheDescription() throws Exception {
		// Item Two has no link and item Three no div; the escaped entities decode to a literal
		// "<div" in the description text.
		String rss = "<rss><channel><title>Feed</title><link>http://feed</link>"
				+ "<item><title>One</title><link>http://one</link><description>First &lt;div&gt;x&lt;/div&gt;</description>"
				+ "<pubDate>Mon</pubDate></item><item><title>Two</title><description>&lt;div&gt;only</description>"
				+ "</item><item><title>Three</title><description>No div</description></item></channel></rss>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, SAX fills each element's localName as well as its qName.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		RSSHandler handler = new RSSHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(rss)));
		RSSFeed feed = handler.getFeed();
		assertEquals(3, feed.getItemCount());
		assertEquals("One", feed.getItem(0).get_title());
		assertEquals("http://one", feed.getItem(0).get_link());
		assertEquals("Mon", feed.getItem(0).get_pubDate());
		// Item Two has no link element, so its link stays null instead of carrying over item
		// One's.
		assertEquals(null, feed.getItem(1).get_link());

		// get() without setup only constructs the activity, which is enough to supply its layout
		// inflater.
		NewsFeed news = Robolectric.buildActivity(NewsFeed.class).get();
		View row = news.getLayoutInflater().inflate(R.layout.news_item, null);
		NewsFeed.RSSHolder holder = new NewsFeed.RSSHolder(row);
		TextView description = row.findViewById(R.id.description);
		// "First <div>x</div>" is cut before "<div" and trimmed to "First"; a leading div gives an
		// empty string, and text with no div is kept whole.
		holder.populateFrom(feed.getItem(0));
		assertEquals("First", description.getText().toString());
		holder.populateFrom(feed.getItem(1));
		assertEquals("", description.getText().toString());
		holder.populateFrom(feed.getItem(2));
		assertEquals("No div", description.getText().toString());
	}
}
