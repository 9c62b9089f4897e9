/*
 * Drives TrackListing and the download chain it starts (the DownloadManager activity, then
 * DownloadService) under Robolectric, against the local site that WithSite starts before each
 * test. open() builds the Bundle MixLazyList would pass, and tracks() waits for the track list to
 * fill. download() runs the pick-tracks dialog and returns the intent that starts DownloadManager.
 * The tests then check toasts, dialogs, started activities and services, the files written under
 * Mixhub on external storage, and their ID3 tags. downloadOneTrack skips TrackListing and builds a
 * one-track DownloadManager intent directly.
 */
package com.GarraRix.Mixes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackListingTest extends WithSite {
	/**
	 * The local site picks the mix only by the number before "/"; the rest is the slug of "Young
	 * Meridian - Heat Check (New)", where each run of other characters, the final ")" included,
	 * becomes "-".
	 */
	private static final String MIX_1 = "1/young-meridian-heat-check-new-";

	/** TrackListing for mix 1 of the site, started as MixLazyList starts it. */
	private TrackListing open() {
		// The album title keeps its trailing space: the download tests expect it verbatim in the
		// ID3 album tag and as "_" in the folder name Heat_Check_.
		return open(MIX_1, "DJ Tidal", "Young Meridian - Heat Check (New)", "Heat Check ");
	}

	private TrackListing open(String mix, String dj, String title, String albumTitle) {
		Bundle b = new Bundle();
		b.putString("link", "http://www.livemixtapes.com/mixtapes/" + mix + ".html");
		b.putString("dj", dj);
		b.putString("title", title);
		// The cover link is built from the mix id: "1/young-..." splits to "1", giving
		// .../images/mixtapes/1/tn_cover.png, which the site serves as cover.png because the path
		// contains "cover".
		b.putString("imglink", "http://www.livemixtapes.com/images/mixtapes/" + mix.split("/")[0] + "/tn_cover.png");
		b.putString("albumTitle", albumTitle);
		// The bundle travels inside Intent.EXTRA_INTENT rather than as separate extras, and the
		// MusicPlayer intent is read back from the same key.
		Intent intent = new Intent().putExtra(Intent.EXTRA_INTENT, b);
		return Robolectric.buildActivity(TrackListing.class, intent).setup().get();
	}

	private static ListView tracks(TrackListing listing) {
		ListView list = listing.findViewById(R.id.track_listView);
		// The adapter appears once the track list has been filled, so every caller waits here
		// before it reads items or clicks rows.
		Host.waitFor("the tracks", () -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void showsTheMixAndPlaysATappedTrack() throws Exception {
		TrackListing listing = open();
		assertEquals("DJ Tidal", ((TextView) listing.findViewById(R.id.tl_tvMixDj)).getText().toString());
		assertEquals("Young Meridian - Heat Check (New)",
				((TextView) listing.findViewById(R.id.tl_tvMixTitle)).getText().toString());
		ListView list = tracks(listing);
		assertEquals(4, list.getAdapter().getCount());
		// Items are the titles as the mix page shows them, with the site's "%02d. " number in
		// front of each track's text.
		assertEquals("01. Young Meridian - Paper Planes Down (3:17)", list.getAdapter().getItem(0));
		assertEquals("04. Young Meridian - Cold Brew (3:08)", list.getAdapter().getItem(3));
		Host.waitFor("the cover", () -> ((ImageView) listing.findViewById(R.id.tl_ivMixCover))
				.getDrawable() instanceof BitmapDrawable);

		// Position 1 is the second track; the bundle passed on holds the whole mix and this index.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(listing).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
		Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
		assertEquals(1, b.getInt("position"));
		assertEquals(4, b.getInt("numberOfTracks"));
		// The site gives each track a checkbox value of id-(n+1), so the second track of mix 1
		// plays from /play/1-2.
		assertEquals("http://www.livemixtapes.com/play/1-2", b.getStringArray("trackmp3")[1]);
		assertEquals("02. Young Meridian Feat. MC Basalt - Slow Lane (4:34)", b.getStringArray("trackTitle")[1]);
		// The artist is the part of each title before " - ", with the number stripped; the song is
		// the part after it, without the duration. For example, "02. Young Meridian Feat. MC
		// Basalt - Slow Lane (4:34)" gives "Young Meridian Feat. MC Basalt" and "Slow Lane".
		assertArrayEquals(new String[] {"Young Meridian", "Young Meridian Feat. MC Basalt",
				"Young Meridian & Kid Quasar", "Young Meridian"}, b.getStringArray("artist"));
		assertArrayEquals(new String[] {"Paper Planes Down", "Slow Lane", "Summer Static", "Cold Brew"},
				b.getStringArray("songs"));
		assertEquals("DJ Tidal", b.getString("dj"));
		// Under "title" the player gets the album title passed in, not the mix title shown on
		// screen.
		assertEquals("Heat Check ", b.getString("title"));
		assertEquals("http://www.livemixtapes.com/images/mixtapes/1/tn_cover.png", b.getString("imglink"));
	}

	/** A title without " - " can't be split into artist and song; the raw titles still show. */
	@Test
	public void aTrackWithoutAnArtistStillListsTheMix() {
		ListView list = tracks(open("36/sonny-ash-skits-and-intros", "DJ Cobalt", "Sonny Ash - Skits And Intros",
				"Skits And Intros"));
		// The "Intro" track has no " - ", so splitting fails and the error toast shows, yet both
		// raw titles are still listed.
		assertEquals("Problem obtaining tracks...", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("01. Intro (1:05)", list.getAdapter().getItem(0));
		assertEquals("02. Sonny Ash - Outro Song (2:00)", list.getAdapter().getItem(1));
	}

	@Test
	public void downloadWaitsForTheTracksWhichFailToLoadWithoutTheSite() {
		// With the server stopped, the proxy settings stay in place, so the page request is
		// refused locally and the tracks never load.
		site.stop();
		TrackListing listing = open();
		Host.waitFor("the error", () -> "Problem obtaining tracks...".equals(ShadowToast.getTextOfLatestToast()));
		// Download all, pressed before any tracks exist, only asks the user to wait and opens no
		// dialog.
		listing.findViewById(R.id.tl_btnDownloadAll).performClick();
		assertEquals("Loading tracks. Please wait...", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Parsing the same page again with the site down leaves the titles null, not empty.
		TracksContainer third = new TracksContainer("http://www.livemixtapes.com/mixtapes/" + MIX_1 + ".html");
		third.parseTracks();
		assertNull(third.getTc_trackTitle());
	}

	/** Picks the tracks in the dialog (all but the second); returns the intent for DownloadManager. */
	private Intent download(TrackListing listing) throws Exception {
		// The tracks must be loaded first, or the button only shows the wait toast.
		tracks(listing);
		listing.findViewById(R.id.tl_btnDownloadAll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView songs = dialog.getListView();
		// The dialog lists bare song names, not the numbered titles.
		assertEquals("Slow Lane", songs.getAdapter().getItem(1));
		Host.pass(Duration.ofMillis(100));
		// Every track starts out checked.
		assertArrayEquals(new boolean[] {true, true, true, true}, listing.checkedItems);
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		assertArrayEquals(new boolean[] {true, false, true, true}, listing.checkedItems);
		// Confirming starts DownloadManager with the checked flags, which here leave out Slow
		// Lane.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the download", () -> shadowOf(listing).peekNextStartedActivity() != null);
		return shadowOf(listing).getNextStartedActivity();
	}

	@Test
	public void downloadsTheCheckedTracksWithTagsAndANotification() throws Exception {
		DownloadManager manager = Robolectric.buildActivity(DownloadManager.class, download(open())).setup().get();
		// Robolectric records a started service without running it, so the test builds
		// DownloadService itself from the recorded intent.
		Intent started = shadowOf(manager.getApplication()).getNextStartedService();
		DownloadService service = Robolectric.buildService(DownloadService.class, started).create()
				.startCommand(0, 1).get();
		TextView song = manager.findViewById(R.id.dn_tvSong);
		Host.waitFor("the end", () -> "Download Complete!".equals(song.getText().toString()));

		// The space in "Heat Check " becomes "_" in the folder name.
		File album = new File(Environment.getExternalStorageDirectory(), "Mixhub/Heat_Check_");
		// The cover is saved under the raw album title, space included, with .jpg appended.
		assertTrue(new File(album, "Heat Check .jpg").isFile());
		assertFalse(new File(album, "Slow Lane.mp3").exists());
		ID3v2 tag = new Mp3File(new File(album, "Summer Static.mp3")).getId3v2Tag();
		// Track numbers are positions in the whole mix, not in the checked subset: Cold Brew is
		// only the third file written, yet it is tagged 4.
		assertEquals("3", tag.getTrack());
		assertEquals("Young Meridian & Kid Quasar", tag.getArtist());
		assertEquals("Summer Static", tag.getTitle());
		assertEquals("Heat Check ", tag.getAlbum());
		assertEquals("Hiphop", tag.getGenreDescription());
		assertEquals("1", new Mp3File(new File(album, "Paper Planes Down.mp3")).getId3v2Tag().getTrack());
		assertEquals("4", new Mp3File(new File(album, "Cold Brew.mp3")).getId3v2Tag().getTrack());
		assertEquals("4 / 4 KB", ((TextView) manager.findViewById(R.id.dn_tvMB)).getText().toString());
		assertEquals("100 %", ((TextView) manager.findViewById(R.id.dn_tvPerc)).getText().toString());

		// While it runs, the service stays in the foreground with an ongoing notification.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		NotificationManager notices = (NotificationManager) manager.getSystemService(Context.NOTIFICATION_SERVICE);
		// The completion notice is posted under id 2, apart from the foreground one.
		Notification shown = shadowOf(notices).getNotification(2);
		assertEquals("Heat Check ", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Download Complete!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Back after completion clears notice 2 and makes the service stop itself.
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.waitFor("the notification to go", () -> shadowOf(notices).getNotification(2) == null);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void missingStorageStopsTheDownloadBackAsksAndCancelStopsItMidway() throws Exception {
		// With storage removed, the download is refused before any folder is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(DownloadManager.class, download(open())).setup();
		assertEquals("Download cancelled. Please check SD Card!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Mixhub").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The activity is only created, not resumed.
		DownloadManager manager = Robolectric.buildActivity(DownloadManager.class, download(open())).create().get();
		KeyEvent.DispatcherState window = new KeyEvent.DispatcherState(); // tracks the press, as the window does
		// A down then an up through the same DispatcherState is needed for the press to count as a
		// full back press.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(manager, window, manager);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(manager, window, manager);
		// Back during a download asks first instead of finishing.
		assertFalse(manager.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Done Downloading?", shadowOf(ask).getMessage().toString());
		// The negative answer keeps the download going, so the cancel button still has something
		// to stop.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		manager.findViewById(R.id.dn_ibCancel).performClick();
		assertEquals("Download Cancelled!", ShadowToast.getTextOfLatestToast());
		Host.pass(Duration.ofSeconds(1));
		Intent status = shadowOf(manager.getApplication()).getBroadcastIntents().stream()
				.filter(i -> DownloadManager.BROADCAST_DOWNLOAD.equals(i.getAction())).findFirst().get();
		assertEquals(2, status.getIntExtra("status", 0));
		File album = new File(Environment.getExternalStorageDirectory(), "Mixhub/Heat_Check_");
		// Cancelling midway leaves no .mp3 in the album folder.
		assertArrayEquals(new String[0], album.list((dir, name) -> name.endsWith(".mp3")));
	}

	private static DownloadManager downloadOneTrack(String album) {
		return downloadOneTrack(album, "http://www.livemixtapes.com/play/0-1",
				"http://www.livemixtapes.com/images/mixtapes/0/cover.png");
	}

	/**
	 * Builds the bundle as TrackListing does, with one checked track by "Lil Vortex".
	 */
	private static DownloadManager downloadOneTrack(String album, String track, String cover) {
		Bundle b = new Bundle();
		b.putString("album", album);
		b.putInt("numberOfTracks", 1);
		b.putStringArray("trackmp3", new String[] {track});
		b.putBooleanArray("checked", new boolean[] {true});
		b.putStringArray("artist", new String[] {"Lil Vortex"});
		b.putStringArray("songs", new String[] {"Night Shift"});
		b.putString("imglink", cover);
		Intent intent = new Intent().putExtra(Intent.EXTRA_INTENT, b);
		return Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
	}

	/** A cover link that isn't a URL is skipped; a track that can't be had stops and says so. */
	@Test
	public void aBadCoverIsSkippedButAFailedTrackStopsTheDownload() {
		// An empty cover link is not a URL, so the cover is skipped and the track still downloads.
		TextView song = downloadOneTrack("No Cover", "http://www.livemixtapes.com/play/0-1", "")
				.findViewById(R.id.dn_tvSong);
		Host.waitFor("the end", () -> "Download Complete!".equals(song.getText().toString()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Mixhub/No_Cover/Night Shift.mp3").isFile());

		// On the site, /gone/ matches no route and its path holds no "cover", so the track request
		// gets a 404.
		TextView gone = downloadOneTrack("Gone", "http://www.livemixtapes.com/gone/0-1",
				"http://www.livemixtapes.com/images/mixtapes/0/cover.png").findViewById(R.id.dn_tvSong);
		Host.waitFor("the error", () -> "Problem downloading...".equals(ShadowToast.getTextOfLatestToast()));
		Host.settle(300);
		// After the failure the song line stays at its last progress text, with two spaces after
		// the count.
		assertEquals("(1/1)  Night Shift", gone.getText().toString());
	}

	/** The album folder: unsafe characters become "_", and it must stay inside Mixhub. */
	@Test
	public void albumFolderIsMadeSafeAndKeptInsideMixhub() {
		// Each of ':', ' ', '(' and ')' becomes "_", so "My Mix: Vol (2)" gives the folder
		// My_Mix__Vol__2_.
		DownloadManager manager = downloadOneTrack("My Mix: Vol (2)");
		TextView song = manager.findViewById(R.id.dn_tvSong);
		Host.waitFor("the end", () -> "Download Complete!".equals(song.getText().toString()));
		File album = new File(Environment.getExternalStorageDirectory(), "Mixhub/My_Mix__Vol__2_");
		assertTrue(new File(album, "Night Shift.mp3").isFile());
		// The cover file keeps the raw title, colon and all.
		assertTrue(new File(album, "My Mix: Vol (2).jpg").isFile());

		// ".." as the album would name the folder above Mixhub; it is refused with the write-error
		// toast, and no track lands in the storage root.
		downloadOneTrack("..");
		assertEquals("Problem writing to SD card.. try again!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Night Shift.mp3").exists());
	}
}
