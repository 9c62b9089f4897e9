/*
 * Drives the mixtape list screen under Robolectric against the local stub site, checking paging at
 * the list's end, recovery from a failed load, both search modes, cover caching, the about dialog,
 * row taps and MixContainer's URLs. Each test calls open() to build a fresh activity and keep its
 * list view, and every helper reads through those two fields. Background loads are awaited with
 * Host.waitFor. Request counts come from filtering the stub site's recorded request strings, so a
 * count of one shows a page was fetched exactly once.
 */
package com.GarraRix.Mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import localsite.StubSite;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MixLazyListTest extends WithSite {
	/**
	 * Set by open(); the helpers below all read through it, so open() must run before any of them
	 * in a test.
	 */
	private MixLazyList main;
	private ListView list;

	private void open() {
		main = Robolectric.buildActivity(MixLazyList.class).setup().get();
		list = main.findViewById(R.id.main_listView);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new row from the adapter with no recycled view, so it reflects the adapter's data
	 * even for positions off screen; it throws while the adapter is still null, hence the waits
	 * before rows are read.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/**
	 * Waits with peek so the intent stays queued, then takes it with get, so a later call to
	 * started() sees only a start that happens afterward.
	 */
	private Intent started() {
		Host.waitFor("an activity to start", () -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Counts the recorded requests whose text contains the given part, so callers pass the path
	 * together with its query.
	 */
	private long requestsFor(String part) {
		return site.requests.stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void listsTheFirstPageAndLoadsTheNextAtTheEnd() throws Exception {
		open();
		assertEquals("  Showing All Mixtapes", text(R.id.main_tvHeading));
		// The test treats a non-null adapter as the sign that page 0 has arrived.
		Host.waitFor("page 0", () -> list.getAdapter() != null);
		assertEquals(1, requestsFor("main.php?l=32&p=0"));
		// 32 rows match the l=32 page size in the request.
		assertEquals(32, list.getAdapter().getCount());
		assertEquals("DJ Ember", rowText(0, R.id.text));
		assertEquals("Lil Vortex - Street Gospel (New Today)", rowText(0, R.id.Text2));

		// The scroll listener is read from AbsListView's private field by reflection, so onScroll
		// can be fired directly without laying out and scrolling the list.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(list);
		// First visible 29 plus 3 visible reaches the total of 32, so the last row is in view,
		// which is the case that asks for the next page.
		scroll.onScroll(list, 29, 3, 32);
		scroll.onScroll(list, 29, 3, 32); // it fires again while the list settles at its end
		// Page 1 adds 6 rows to the 32, giving 38.
		Host.waitFor("page 1", () -> list.getAdapter().getCount() == 38);
		// Extra time lets a second request for page 1, if the repeated onScroll had sent one,
		// arrive before the count of one is checked.
		Host.settle(300);
		assertEquals(38, list.getAdapter().getCount());
		assertEquals(1, requestsFor("main.php?l=32&p=1"));
		assertEquals("DJ Ember | Nova Reign - Trap Symphony 4",
				rowText(35, R.id.text) + " | " + rowText(35, R.id.Text2));

		// Row 37 is the last row of page 1; once its download placeholder is replaced, the
		// drawable wraps a null bitmap instead of an image.
		ImageView blank = row(37).findViewById(R.id.image);
		Host.waitFor("the blank cover link", () -> !(blank.getDrawable() instanceof MixLazyList.ImageDownloader.DownloadedDrawable));
		assertEquals(null, ((BitmapDrawable) blank.getDrawable()).getBitmap());
	}

	@Test
	public void aFailedLoadOffersRefreshWhichLoadsAgain() throws Exception {
		// Stopping the site before the screen opens makes the first fetch fail.
		site.stop();
		open();
		Host.waitFor("the error", () -> "Problem obtaining mixtape...".equals(ShadowToast.getTextOfLatestToast()));
		View refresh = main.findViewById(R.id.main_ibRefresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// The active network info is kept so it can be restored after a refresh is tried with no
		// connection.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the refresh click shows a dialog instead of fetching, and the
		// refresh button stays visible.
		shadowOf(network).setActiveNetworkInfo(null);
		refresh.performClick();
		Host.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No Internet Connection!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, refresh.getVisibility());

		shadowOf(network).setActiveNetworkInfo(online);
		// A new site replaces the stopped one; with the network restored, the same refresh button
		// loads page 0 and then hides.
		site = StubSite.start();
		refresh.performClick();
		Host.waitFor("page 0", () -> list.getAdapter() != null);
		assertEquals(32, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, refresh.getVisibility());
	}

	@Test
	public void searchesByArtistThenByMixtapeTitle() {
		open();
		Host.waitFor("page 0", () -> list.getAdapter() != null);
		EditText search = main.findViewById(R.id.main_etSearch);
		search.setText("Kid Quasar");
		// Search starts in artist mode, so the text goes into the artist parameter, with its space
		// encoded as a plus.
		main.findViewById(R.id.main_ibSearch).performClick();
		assertEquals(" Search Results 'Kid Quasar'", text(R.id.main_tvHeading));
		Host.waitFor("the artist's mixtapes", () -> list.getAdapter() != null);
		assertEquals(1, requestsFor("main.php?l=32&artist=Kid+Quasar&p=0"));
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("Young Meridian - Heat Check (New)", rowText(0, R.id.Text2));

		// The option toggle switches to title search: the hint changes and the request carries a
		// search parameter in place of artist.
		main.findViewById(R.id.main_searchOpt).performClick();
		assertEquals("Search by mixtape", search.getHint().toString());
		search.setText("Heat Check");
		// The keyboard's search action runs the same search as the button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.waitFor("the titles found", () -> list.getAdapter() != null);
		assertEquals(1, requestsFor("main.php?l=32&search=Heat+Check&p=0"));
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) assertTrue(rowText(i, R.id.Text2).contains("Heat Check"));

		// A search with no results leaves the adapter null and shows a toast, not an empty list.
		search.setText("No Such Mixtape");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.waitFor("the empty page", () -> "No mixtapes found!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(list.getAdapter());
	}

	@Test
	public void coversAreDownloadedOnceAndThenComeFromTheCache() {
		open();
		Host.waitFor("page 0", () -> list.getAdapter() != null);
		// Advancing the main looper's clock runs delayed work queued by the list before a child
		// row is read.
		Host.pass(Duration.ofMillis(100));
		// getChildAt reads a laid-out row, unlike row(), so this ImageView is the one the download
		// fills.
		ImageView cover = list.getChildAt(0).findViewById(R.id.image);
		Host.waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, requestsFor("/images/mixtapes/0/tn_cover.png"));

		// A second row built for position 0 has a bitmap at once, and the count still at one after
		// more time shows it came from the cache.
		ImageView again = row(0).findViewById(R.id.image);
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
		Host.pass(Duration.ofMillis(100));
		assertEquals(1, requestsFor("/images/mixtapes/0/tn_cover.png"));
	}

	@Test
	public void aboutDialogEmailsUsOrRatesTheApp() {
		open();
		main.findViewById(R.id.about_app).performClick();
		// The positive button sends an email; started() returns the chooser that wraps the SENDTO
		// intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("mixsupport@mail.example", email.getData().getSchemeSpecificPart());

		main.findViewById(R.id.about_app).performClick();
		// The neutral button opens the store page for this package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.GarraRix.Mixes", market.getData().toString());
	}

	@Test
	public void tappingARowOpensItsTrackListing() {
		open();
		Host.waitFor("page 0", () -> list.getAdapter() != null);
		// The row click passes the item's fields to TrackListing in a Bundle under EXTRA_INTENT.
		// albumTitle is the text after "Lil Vortex - " and before the parenthesis, so it keeps its
		// trailing space: "Street Gospel ".
		list.performItemClick(row(0), 0, 0);
		Intent intent = started();
		assertEquals(TrackListing.class.getName(), intent.getComponent().getClassName());
		Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.livemixtapes.com/mixtapes/0/lil-vortex-street-gospel-new-today-.html",
				b.getString("link"));
		assertEquals("DJ Ember", b.getString("dj"));
		assertEquals("Lil Vortex - Street Gospel (New Today)", b.getString("title"));
		assertEquals("http://www.livemixtapes.com/images/mixtapes/0/tn_cover.png", b.getString("imglink"));
		assertEquals("Street Gospel ", b.getString("albumTitle"));
	}

	/**
	 * MixContainer: the URL per search mode and page, and relative links made absolute; a failed
	 * fetch reaches the caller and adds nothing, and clearing leaves an empty list.
	 */
	@Test
	public void containerBuildsEachSearchUrlAndAbsoluteLinks() throws Exception {
		// The first argument is the page and the last is the mode, as the URLs below show: 0 lists
		// all, 1 searches by artist and 2 by title. For example, (0, "Heat & Check", 2) gives
		// search=...&p=0.
		new MixContainer().updateList(2, null, 0);
		new MixContainer().updateList(1, "Kid Quasar", 1);
		// The ampersand is percent-encoded as %26 so that it stays inside the search value.
		new MixContainer().updateList(0, "Heat & Check", 2);
		assertEquals(1, requestsFor("main.php?l=32&p=2"));
		assertEquals(1, requestsFor("main.php?l=32&artist=Kid+Quasar&p=1"));
		assertEquals(1, requestsFor("main.php?l=32&search=Heat+%26+Check&p=0"));

		MixContainer mixes = new MixContainer();
		// The parsed page is placed straight into the private html field, so extractItems can be
		// checked without a fetch.
		Field html = MixContainer.class.getDeclaredField("html");
		html.setAccessible(true);
		String item = "<div class=mixtape_container><img src=/c.png><div class=mixtape_djs>DJ</div>"
				+ "<div class=mixtape_title><a href=%s>T</a></div></div>";
		// One item has a root-relative link and the other an absolute one on another host; only
		// the relative one gets the site's base prepended.
		html.set(mixes, Jsoup.parse(String.format(item, "/mixtapes/1.html")
				+ String.format(item, "http://mirror.example/mixtapes/2.html")));
		mixes.extractItems();
		assertEquals("http://www.livemixtapes.com/mixtapes/1.html", mixes.getItem(0).get_mix_Link());
		assertEquals("http://mirror.example/mixtapes/2.html", mixes.getItem(1).get_mix_Link());

		MixContainer reused = new MixContainer();
		reused.updateList(0, null, 0);
		// With the site stopped, the fetch of page 1 fails, and the test expects that failure to
		// reach it as a NullPointerException.
		site.stop();
		try {
			reused.updateList(1, null, 0);
			fail("a failed fetch must reach the caller");
		} catch (NullPointerException failed) {
			// The 32 items from page 0 are still there, so a failed page adds nothing.
			assertEquals(32, reused.getItemCount());
		}
		// clearAllItems empties the container, and additem still works afterward.
		reused.clearAllItems();
		assertEquals(0, reused.getItemCount());
		reused.additem(new MixtapeItem());
		assertEquals(1, reused.getItemCount());
	}
}
