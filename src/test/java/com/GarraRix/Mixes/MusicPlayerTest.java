/*
 * Exercises the player screen, its streaming service, the artist lookup and sharing under
 * Robolectric. Tests build MusicPlayer with the Bundle that TrackListing sends: parallel arrays of
 * titles, stream URLs, artists and songs, plus the start position, track count, DJ, mix title and
 * cover link. Robolectric does not run a service that an activity starts, so startedService takes
 * the queued intent and creates and starts the service itself. Progress is driven by Host.pass,
 * which advances the main looper clock against the shadow MediaPlayer, every stream lasting
 * Host.TRACK_MS.
 */
package com.GarraRix.Mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends WithSite {
	/**
	 * Replaced on each open, so a test that opens twice reads only the newest screen.
	 */
	private MusicPlayer player;

	/** MusicPlayer started as TrackListing starts it, for mix 1 of the site. */
	private void open(int position, String... artists) {
		// Mix 1's thumbnail is used as the cover; the share and wiki checks expect the full-size
		// cover.png derived from it.
		openWithCover(position, "http://www.livemixtapes.com/images/mixtapes/1/tn_cover.png", artists);
	}

	private void openWithCover(int position, String imgLink, String... artists) {
		Bundle b = new Bundle();
		// The arrays line up by track index: position 0 means title "01. a", the first stream, the
		// first artist and "Paper Planes Down".
		b.putStringArray("trackTitle", new String[] {"01. a", "02. b", "03. c", "04. d"});
		b.putStringArray("trackmp3", new String[] {"http://www.livemixtapes.com/play/1-1",
				"http://www.livemixtapes.com/play/1-2", "http://www.livemixtapes.com/play/1-3",
				"http://www.livemixtapes.com/play/1-4"});
		b.putStringArray("artist", artists);
		b.putStringArray("songs", new String[] {"Paper Planes Down", "Slow Lane", "Summer Static", "Cold Brew"});
		b.putInt("position", position);
		b.putInt("numberOfTracks", 4);
		b.putString("dj", "DJ Tidal");
		b.putString("title", "Heat Check ");
		b.putString("imglink", imgLink);
		// The Bundle travels under EXTRA_INTENT, the key from which the player reads it.
		player = Robolectric.buildActivity(MusicPlayer.class, new Intent().putExtra(Intent.EXTRA_INTENT, b))
				.setup().get();
	}

	private void open() {
		open(0, "Young Meridian", "Young Meridian Feat. MC Basalt", "Young Meridian & Kid Quasar", "Young Meridian");
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** The system's part: the service the player asked for, created and started. */
	private ServiceController<myPlayService> startedService() {
		// Takes the start intent the activity queued; each call consumes one, so a second call
		// gets the next intent.
		Intent start = shadowOf(player.getApplication()).getNextStartedService();
		// Create and then startCommand with start id 1 stand in for the system starting the
		// service.
		return Robolectric.buildService(myPlayService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void streamsThroughTheServiceWithControlsAndProgress() {
		open();
		assertEquals("Paper Planes Down", text(R.id.ma_track));
		assertEquals("Young Meridian", text(R.id.pl_tvDj));
		ServiceController<myPlayService> service = startedService();
		// The service runs in the foreground with an ongoing notification, titled with the mix and
		// showing artist and song.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Heat Check ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Young Meridian - Paper Planes Down",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		View play = player.findViewById(R.id.ma_play);
		View spinner = player.findViewById(R.id.loadingSpin);
		// Idling runs posted work without advancing time, so the 200 ms preparation delay set in
		// Host.prepare has not passed and the spinner still shows.
		shadowOf(player.getMainLooper()).idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertFalse(play.isEnabled());
		// 300 ms passes the 200 ms preparation, so the spinner hides and play is enabled.
		Host.pass(Duration.ofMillis(300));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		assertTrue(play.isEnabled());
		assertEquals("1/4", text(R.id.pl_tvTrackNos));

		SeekBar seekBar = player.findViewById(R.id.seekBar1);
		Host.pass(Duration.ofMillis(2000));
		// The seek bar's maximum becomes the 180000 ms track length, which shows as 3:00.
		assertEquals(Host.TRACK_MS, seekBar.getMax());
		assertEquals("3:00", text(R.id.songTotalDuration));
		assertEquals("0:01", text(R.id.songCurrentDuration));

		seekBar.setProgress(90000);
		// setProgress alone doesn't report a user change, so the listener is called with fromUser
		// true to seek to 90000 ms, 1:30; one more second reads 1:31.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
		Host.pass(Duration.ofMillis(1000));
		assertEquals("1:31", text(R.id.songCurrentDuration));

		// The first click pauses, and three seconds leave the time unchanged; the second click
		// resumes, and one second adds one.
		play.performClick();
		Host.pass(Duration.ofMillis(3000));
		assertEquals("1:31", text(R.id.songCurrentDuration));
		play.performClick();
		Host.pass(Duration.ofMillis(1000));
		assertEquals("1:32", text(R.id.songCurrentDuration));

		Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG);
		// A plug (state 1) followed by an unplug (state 0) pauses playback, as the frozen time
		// shows, and only a play click resumes it.
		player.sendBroadcast(new Intent(unplug).putExtra("state", 1));
		player.sendBroadcast(new Intent(unplug).putExtra("state", 0));
		Host.pass(Duration.ofMillis(2000));
		assertEquals("1:32", text(R.id.songCurrentDuration));
		play.performClick();
		Host.pass(Duration.ofMillis(1000));
		assertEquals("1:33", text(R.id.songCurrentDuration));

		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback; the return to idle resumes it with no play click.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.pass(Duration.ofMillis(2000));
		assertEquals("1:33", text(R.id.songCurrentDuration));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.pass(Duration.ofMillis(1000));
		assertEquals("1:34", text(R.id.songCurrentDuration));

		// 90 seconds from 1:34 runs past the 3:00 end, so the player moves to track 2 with its own
		// song and artist.
		Host.pass(Duration.ofSeconds(90));
		assertEquals("Slow Lane", text(R.id.ma_track));
		assertEquals("Young Meridian Feat. MC Basalt", text(R.id.pl_tvDj));
		assertEquals("2/4", text(R.id.pl_tvTrackNos));
		// With the first service destroyed, the next queued start intent carries the second
		// track's stream URL first in serviceArray.
		service.destroy();
		Intent next = shadowOf(player.getApplication()).peekNextStartedService();
		assertEquals("http://www.livemixtapes.com/play/1-2", next.getStringArrayExtra("serviceArray")[0]);

		// Next from track 2 goes to track 3; two Previous clicks return to track 1.
		player.findViewById(R.id.ma_btnNext).performClick();
		assertEquals("Summer Static", text(R.id.ma_track));
		player.findViewById(R.id.ma_btnPrevious).performClick();
		player.findViewById(R.id.ma_btnPrevious).performClick();
		assertEquals("Paper Planes Down", text(R.id.ma_track));
		assertEquals("1/4", text(R.id.pl_tvTrackNos));
	}

	@Test
	public void artistInfoShowsTheFirstParagraphAndOpensTheWikiPage() throws Exception {
		open();
		View info = player.findViewById(R.id.pl_ibArtistInfo);
		// The info button shows only after the artist's page has been fetched, so its visibility
		// marks the lookup done.
		Host.waitFor("the artist's page", () -> info.getVisibility() == View.VISIBLE);
		info.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Young Meridian is a rapper and producer who records in his own home studio.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("ArtistWiki", () -> shadowOf(player).peekNextStartedActivity() != null);
		ArtistWiki wiki = Host.launched(player);
		WebView page = wiki.findViewById(R.id.ai_wvWiki);
		Host.waitFor("the wiki page", () -> Host.page(page) != null);
		String html = Host.page(page);
		assertTrue(html.contains("<b>Young Meridian</b>"));
		// The wiki page uses the full cover: the tn_ prefix of the thumbnail link is gone.
		assertTrue(html.contains("<img src=\"http://www.livemixtapes.com/images/mixtapes/1/cover.png\""));
		assertTrue(html.contains("<p>Young Meridian is a rapper and producer who records in his own home studio.</p>"
				+ "<p>He has worked with most of the DJs on this list.</p>"));
	}

	/** The wiki page name: cut at "Feat." and then at "&"; an artist without a page gets no button. */
	@Test
	public void artistNameIsCutAtFeatAndAmpersand() {
		// "MC Basalt & Big Sable Feat. Nova Reign" is cut at "Feat.", then at "&", leaving "MC
		// Basalt ", whose spaces become underscores: MC_Basalt_.
		open(0, "MC Basalt & Big Sable Feat. Nova Reign", "", "", "");
		View info = player.findViewById(R.id.pl_ibArtistInfo);
		Host.waitFor("the first artist's page", () -> info.getVisibility() == View.VISIBLE);
		assertTrue(site.requests.contains("http://en.wikipedia.org/wiki/MC_Basalt_"));

		// With no "Feat.", only the cut at "&" applies, giving Lil_Vortex_.
		open(0, "Lil Vortex & Kid Quasar", "", "", "");
		View second = player.findViewById(R.id.pl_ibArtistInfo);
		Host.waitFor("the second artist's page", () -> second.getVisibility() == View.VISIBLE);
		assertTrue(site.requests.contains("http://en.wikipedia.org/wiki/Lil_Vortex_"));

		open(0, "Big Sable Feat. Lil Vortex", "", "", "");
		View none = player.findViewById(R.id.pl_ibArtistInfo);
		// The lookup is awaited by its request, then extra time lets a late reply arrive before
		// the button is checked as still invisible.
		Host.waitFor("the lookup", () -> site.requests.contains("http://en.wikipedia.org/wiki/Big_Sable_"));
		Host.settle(500);
		assertEquals(View.INVISIBLE, none.getVisibility());
	}

	/** showPD's error codes: 5 resets the seek bar, 4 also says there is no connection. */
	@Test
	public void bufferingErrorsResetTheSeekBar() {
		Intent buffer = new Intent(myPlayService.BROADCAST_BUFFER);
		open();
		// The code travels as a string extra; 5 sets the total time to --:-- and shows no dialog.
		player.sendBroadcast(new Intent(buffer).putExtra("buffering", "5"));
		shadowOf(player.getMainLooper()).idle();
		assertEquals("--:--", text(R.id.songTotalDuration));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// A fresh screen is opened so the code-4 check starts from an unchanged seek bar and no
		// earlier dialog.
		open();
		player.sendBroadcast(new Intent(buffer).putExtra("buffering", "4"));
		shadowOf(player.getMainLooper()).idle();
		assertEquals("--:--", text(R.id.songCurrentDuration));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please connect to a network and try again", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button closes the player screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(player.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	/** Another song for the same service: it plays from a paused player, under one call listener. */
	@Test
	public void aSecondStartCommandPlaysTheNewSong() throws Exception {
		open();
		ServiceController<myPlayService> service = startedService();
		Host.pass(Duration.ofMillis(300));
		// The click pauses the prepared song, so the second command arrives while the player is
		// paused.
		player.findViewById(R.id.ma_play).performClick();
		shadowOf(player.getMainLooper()).idle();
		String[] next = {"http://www.livemixtapes.com/play/1-2", "Slow Lane", "Young Meridian Feat. MC Basalt", "Heat Check "};
		// withIntent on the same controller sends a second start command, id 2, to the service
		// already created, as a repeated start would.
		service.withIntent(new Intent(player, myPlayService.class).putExtra("serviceArray", next)).startCommand(0, 2);
		Host.pass(Duration.ofMillis(300));
		// The private mediaPlayer field is read so the test can check that the new source is the
		// one playing.
		Field field = myPlayService.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		MediaPlayer media = (MediaPlayer) field.get(service.get());
		assertTrue(media.isPlaying());
		assertEquals(DataSource.toDataSource(next[0]), shadowOf(media).getDataSource());

		service.destroy();
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING); // no listener is left to use the released player
	}

	/** Without the track bundle (as the playing notification opens it) the screen just closes. */
	@Test
	public void openedWithoutItsBundleThePlayerAndTheWikiPageClose() {
		open();
		// The content intent saved in the notification's PendingIntent carries no track Bundle, so
		// a player built from it is finishing right after create.
		Notification playing = shadowOf(startedService().get()).getLastForegroundNotification();
		Intent fromNotification = shadowOf(playing.contentIntent).getSavedIntent();
		ActivityController<MusicPlayer> bare = Robolectric.buildActivity(MusicPlayer.class, fromNotification).create();
		assertTrue(bare.get().isFinishing());
		bare.destroy();

		// ArtistWiki built with no extras also finishes; the wait before destroy gives background
		// threads time to run while it still exists.
		ActivityController<ArtistWiki> wiki = Robolectric.buildActivity(ArtistWiki.class).create();
		assertTrue(wiki.get().isFinishing());
		Host.settle(500);
		wiki.destroy();
	}

	/** A mix whose cover link is missing or not a URL still plays, shares and opens the artist. */
	@Test
	public void aMixWithoutAUsableCoverStillSharesAndShowsTheArtist() throws Exception {
		// An empty cover link: the test needs only that opening and settling don't throw.
		openWithCover(0, "", "Young Meridian");
		Host.settle(500);

		openWithCover(0, null, "Young Meridian");
		// With a null cover link, the share feed written to the log has no picture parameter.
		player.findViewById(R.id.pl_ibFacebook).performClick();
		String feed = ShadowLog.getLogsForTag("Facebook").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("dialog feed ")).findFirst().get();
		assertTrue(feed.contains("name=Young Meridian - Paper Planes Down"));
		assertFalse(feed.contains("picture="));
		View info = player.findViewById(R.id.pl_ibArtistInfo);
		Host.waitFor("the artist's page", () -> info.getVisibility() == View.VISIBLE);
		info.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("ArtistWiki", () -> shadowOf(player).peekNextStartedActivity() != null);
		Host.launched(player); // opens, with no picture
	}

	@Test
	public void timerShowsHoursOnlyWhenThereAreAny() {
		Utilities utils = new Utilities();
		// Seconds are padded to two digits and minutes are not: 3725000 ms is 1 h 2 min 5 s and
		// prints as 1:2:05.
		assertEquals("0:59", utils.milliSecondsToTimer(59999));
		assertEquals("10:05", utils.milliSecondsToTimer(605000));
		assertEquals("1:2:05", utils.milliSecondsToTimer(3725000));
	}

	@Test
	public void sharesThePlayingTrackOnFacebookAndTwitter() {
		open();
		player.findViewById(R.id.pl_ibFacebook).performClick();
		String feed = ShadowLog.getLogsForTag("Facebook").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("dialog feed ")).findFirst().get();
		// The mix title keeps its trailing space, so "Heat Check ." appears in the description.
		assertTrue(feed.contains("description=Listening to Paper Planes Down by Young Meridian on Heat Check . "
				+ "Download now on android - http://market.android.com/details?id=com.GarraRix.Mixes"));
		assertTrue(feed.contains("picture=http://www.livemixtapes.com/images/mixtapes/1/cover.png"));
		assertTrue(feed.contains("link=http://market.android.com/details?id=com.GarraRix.Mixes"));
		assertTrue(feed.contains("name=Young Meridian - Paper Planes Down"));

		// The tweet opens as a VIEW intent whose status query parameter holds the text, with @
		// before the artist.
		player.findViewById(R.id.pl_ibTwitter).performClick();
		Intent tweet = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		Uri status = tweet.getData();
		assertEquals("twitter.com", status.getHost());
		assertEquals("Listening to Paper Planes Down by @Young Meridian. Download it now "
				+ "http://market.android.com/details?id=com.GarraRix.Mixes", status.getQueryParameter("status"));

		// The news button starts NewsFeed.
		player.findViewById(R.id.pl_ibRss).performClick();
		assertEquals(NewsFeed.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
