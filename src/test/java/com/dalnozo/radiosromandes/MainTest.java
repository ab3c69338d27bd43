/*
 * Runs Main, PlayerService and the broadcasts between them under Robolectric, checking the screen,
 * preferences, sent intents and the posted notification. launch only builds the activity;
 * launchWithService also takes the service intent Main started and drives it through create and
 * startCommand, keeping the controller in service so stopService can destroy it after each test.
 * The service works on its own timer thread and posts back to the main looper, so waitFor
 * alternates short sleeps with idling that looper. Titles are files written with title into the
 * shared folder, which TitleServer serves over HTTP, and a stream URL must be registered with
 * stream before the service plays it.
 */
package com.dalnozo.radiosromandes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import stubs.TitleServer;

/** Main, PlayerService and BroadcastReceiverCustom as the app joins them; titles come from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * One folder for the whole class: a title written by one test stays for later tests unless it
	 * is overwritten.
	 */
	@ClassRule
	public static TemporaryFolder pages = new TemporaryFolder();
	/**
	 * Static because the server binds port 80 once for all tests; a second server on the same port
	 * could not bind while this one runs.
	 */
	static TitleServer titles;
	static final String ALPRADIO = "android.studio.example/applications/radiosromandes/titreencours/alpradio.php";
	static final String ALP_STREAM = "http://alpradio.stream2net.eu:8050";
	static final String FREQUENCE_BANANE_STREAM = "http://fbpc5.epfl.ch:8001/";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null in tests that only call launch, hence the null check in stopService.
	 */
	ServiceController<PlayerService> service;

	@BeforeClass
	public static void startTitles() throws IOException {
		titles = new TitleServer(pages.getRoot().toPath());
	}

	@AfterClass
	public static void stopTitles() {
		titles.stop();
	}

	@After
	public void stopService() {
		// Destroying the service also releases its player, as playButtonPlaysTheSelectedStation
		// asserts.
		if (service != null) service.destroy();
	}

	static void title(String page, String text) throws IOException {
		Path file = pages.getRoot().toPath().resolve(page);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	Main launch() {
		// Main asks for PlayerService here, but Robolectric only records that request and does not
		// run the service.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Main with the service it asked for, created and started the way the host does it. */
	Main launchWithService() {
		Main main = launch();
		// getNextStartedService takes the intent Main queued, so the service gets the same extras
		// as on a device.
		service = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		return main;
	}

	static void stream(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Lets the service's timer run and delivers what it posts, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s, before the final assert fails with the
		// condition still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Whether the play button shows this image (play or stop), told by the colour of its corner. */
	static boolean shows(Main main, int drawable) {
		// Compares one pixel at (1,1), which tells play from stop only while the two images differ
		// there; a drawable that is not a BitmapDrawable throws ClassCastException.
		int shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.PL)).getDrawable()).getBitmap().getPixel(1, 1);
		return shown == BitmapFactory.decodeResource(main.getResources(), drawable).getPixel(1, 1);
	}

	static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	boolean playing() {
		return service.get().mp.isPlaying();
	}

	/** Waits for the service to play or stop and for the player to come back with the matching icon. */
	void waitForPlayer(Main main, boolean playing) throws InterruptedException {
		// PL is absent while the waiting screen shows, so the null check keeps shows from failing
		// until the player is back.
		waitFor(() -> playing() == playing && main.findViewById(R.id.PL) != null
				&& shows(main, playing ? R.drawable.stop : R.drawable.play));
	}

	void play(Main main) throws InterruptedException {
		// The same button starts and stops, so this only plays when the player is stopped.
		main.findViewById(R.id.PL).performClick();
		waitForPlayer(main, true);
	}

	/** Main playing the first station, Alp Radio. */
	Main launchPlaying() throws InterruptedException {
		Main main = launchWithService();
		stream(ALP_STREAM);
		play(main);
		return main;
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Notification postedNotification() throws InterruptedException {
		// Waits because the notification is posted after playback starts, not during the click.
		waitFor(() -> shadowOf(notifications()).getNotification(-54345) != null);
		return shadowOf(notifications()).getNotification(-54345);
	}

	/** A copy of the broadcasts sent so far, taken under the list's lock: the service's timer thread adds to it meanwhile. */
	List<Intent> sent() {
		return new ArrayList<>(shadowOf(app).getBroadcastIntents());
	}

	Intent lastSent() {
		// Keeps the last MAIN_ACTION broadcast and skips all others; null means Main sent none,
		// which the wifi test relies on.
		Intent last = null;
		for (Intent intent : sent()) {
			if (Main.MAIN_ACTION.equals(intent.getAction())) last = intent;
		}
		return last;
	}

	@Test
	public void launchShowsThePlayerAndAsksForTheService() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertEquals("Alp Radio", text(main, R.id.TexteTitreRadio));
		// 41 stations in the list and 3 menu entries, the views with ids 1000 to 1002 that later
		// tests click.
		assertEquals(41, ((Gallery) main.findViewById(R.id.Playliste)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.menu)).getChildCount());
		assertTrue(shows(main, R.drawable.play));
		// Reading with false as the default proves that Main itself stored true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("quality", false));
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		controller.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PlayerService.MYSERVICE_ACTION)).isEmpty());
	}

	@Test
	public void warningShowsUntilItsButtonIsPressed() {
		launch();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		// Back is ignored, so only Button01 closes the warning, and it stores demarage = 1.
		warning.onBackPressed();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.Button01).performClick();
		assertFalse(warning.isShowing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("demarage", 0));
		launch();
		// A second launch after demarage = 1 shows no new dialog, so the latest is still the old
		// one.
		assertSame(warning, ShadowDialog.getLatestDialog());
	}

	@Test
	public void clickedStationIsSavedShownAndPlayed() throws Exception {
		Main main = launchWithService();
		stream(FREQUENCE_BANANE_STREAM);
		Gallery gallery = (Gallery) main.findViewById(R.id.Playliste);
		// Position 5 is what counts: it is saved as posi and picks Fréquence Banane; the view
		// passed is only the one clicked.
		gallery.performItemClick(gallery.getChildAt(1), 5, 5);
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("posi", 0));
		waitForPlayer(main, true);
		assertEquals("Fréquence Banane", text(main, R.id.TexteTitreRadio));
		assertEquals(DataSource.toDataSource(FREQUENCE_BANANE_STREAM), shadowOf(service.get().mp).getDataSource());
		// A fresh Main restores its selection from posi.
		assertEquals(5, ((Gallery) launch().findViewById(R.id.Playliste)).getSelectedItemPosition());
	}

	@Test
	public void playButtonPlaysTheSelectedStation() throws Exception {
		Main main = launchWithService();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ALP_STREAM), new ShadowMediaPlayer.MediaInfo(600000, 10000));
		main.findViewById(R.id.PL).performClick();
		assertNull("waiting screen", main.findViewById(R.id.Playliste));
		Intent sent = lastSent();
		assertTrue(sent.getBooleanExtra("PLAY", false));
		assertEquals("http://" + ALPRADIO, sent.getStringExtra("URLTitre"));
		assertEquals("Alp Radio", sent.getStringExtra("TitreRadio"));
		// idle runs only due tasks without moving the clock; idleFor then advances it by the 10 s
		// preparation delay so the player reports it is prepared.
		long clock = SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a slow stream prepares off the main thread", clock, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForPlayer(main, true);
		assertEquals(DataSource.toDataSource(ALP_STREAM), shadowOf(service.get().mp).getDataSource());

		// Stopped, scrolled to another station and played again: that station is shown, the first player released.
		MediaPlayer first = service.get().mp;
		main.findViewById(R.id.PL).performClick();
		waitForPlayer(main, false);
		stream(FREQUENCE_BANANE_STREAM);
		((Gallery) main.findViewById(R.id.Playliste)).setSelection(5);
		play(main);
		assertEquals("Fréquence Banane", text(main, R.id.TexteTitreRadio));
		// END means the first player was released before the second was made.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		MediaPlayer second = service.get().mp;
		service.destroy();
		// Already destroyed, so nulling it keeps stopService from destroying it again.
		service = null;
		assertEquals("the service's end releases its player", ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void secondPressStopsAndCancelsTheNotification() throws Exception {
		Main main = launchPlaying();
		postedNotification();
		main.findViewById(R.id.PL).performClick();
		assertTrue(lastSent().getBooleanExtra("STOP", false));
		waitForPlayer(main, false);
		assertNull(shadowOf(notifications()).getNotification(-54345));
	}

	@Test
	public void streamThatWillNotStartEndsInBug() throws Exception {
		Main main = launchWithService();
		// As on a device, a player called in the wrong state reports an error instead of playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// setDataSource throws IOException for this URL, and the service must then broadcast BUG
		// and return the play icon.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ALP_STREAM), new IOException("no stream"));
		main.findViewById(R.id.PL).performClick();
		waitForPlayer(main, false);
		assertTrue(sent().stream().anyMatch(intent -> intent.getBooleanExtra("BUG", false)));
	}

	@Test
	public void titleUnderTheStationNameFollowsTheTitlePage() throws Exception {
		// Written before launch so the first fetch already finds the title.
		title(ALPRADIO, "Artiste - Chanson");
		Main main = launchPlaying();
		waitFor(() -> text(main, R.id.TexteTitreMusique).equals("Artiste - Chanson"));
		title(ALPRADIO, "Autre artiste - Autre chanson");
		waitFor(() -> text(main, R.id.TexteTitreMusique).equals("Autre artiste - Autre chanson"));

		// A title page that does not answer leaves the player free; it is let go after 5 s at most.
		titles.stop();
		try (ServerSocket silent = new ServerSocket(80, 2, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> { try { Thread.sleep(5000); silent.close(); } catch (Exception e) {} }).start();
			long start = System.nanoTime();
			// 22 PLAYING broadcasts must be handled in under 2 s, far below the 5 s silence, so no
			// fetch may block the main thread.
			for (int i = 0; i < 22; i++) app.sendBroadcast(new Intent(PlayerService.MYSERVICE_ACTION).putExtra("PLAYING", true));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(System.nanoTime() - start < 2_000_000_000L);
		} finally {
			// The try closes silent before this runs, freeing port 80 for the new TitleServer that
			// later tests need.
			startTitles();
		}
	}

	@Test
	public void notificationCarriesStationAndTitleAndOpensMain() throws Exception {
		title(ALPRADIO, "Artiste - Chanson");
		launchPlaying();
		Notification note = postedNotification();
		assertEquals("Alp Radio", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Artiste - Chanson", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Main.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void volumeBarSetsTheMusicStream() {
		Main main = launch();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) main.findViewById(R.id.Volume);
		// The bar's range follows the music stream's maximum, and moving it sets that stream's
		// volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void menuShowsSettingsPlayerAndInfo() {
		Main main = launch();
		// 1001 swaps the player for the settings screen, and 1000 brings the player back.
		main.findViewById(1001).performClick();
		assertNull(main.findViewById(R.id.Playliste));
		assertTrue(main.wiffi.isShown());
		main.findViewById(1000).performClick();
		assertNotNull(main.findViewById(R.id.Playliste));
		main.findViewById(1002).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertNotNull(info.findViewById(R.id.infotexte));
		// Back is ignored here too; only okinfo closes the info dialog.
		info.onBackPressed();
		assertTrue(info.isShowing());
		info.findViewById(R.id.okinfo).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void wifiOnlyOptionRefusesAndStopsPlaybackWithoutWifi() throws Exception {
		Main main = launchWithService();
		stream(ALP_STREAM);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		main.findViewById(1001).performClick();
		main.wiffi.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wifi", false));

		// With the option on and wifi disabled, Main shows a toast and sends nothing.
		wifi.setWifiEnabled(false);
		main.findViewById(1000).performClick();
		main.findViewById(R.id.PL).performClick();
		assertEquals("Le wifi n'est pas activé...", ShadowToast.getTextOfLatestToast());
		assertNull(lastSent());

		wifi.setWifiEnabled(true);
		main.findViewById(R.id.PL).performClick();
		// Enabling wifi is not enough: the connection info must reach SupplicantState.COMPLETED
		// before a play request goes out.
		assertNull("wifi on but connected to no network", lastSent());
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(connected);
		play(main);
		// Disabling wifi during playback stops it while the option is on.
		wifi.setWifiEnabled(false);
		waitForPlayer(main, false);

		main.findViewById(1001).performClick();
		main.wiffi.performClick();
		// With the option off, playback works with wifi still disabled, and turning the option
		// back on stops it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wifi", true));
		main.findViewById(1000).performClick();
		play(main);
		main.findViewById(1001).performClick();
		main.wiffi.performClick();
		waitFor(() -> !playing());
	}

	@Test
	public void ringingPhoneStopsPlaybackButIdleDoesNot() throws Exception {
		launchPlaying();
		// Two state-change broadcasts and an idle state must not stop playback; only RINGING does,
		// and it sends exactly one STOP.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(() -> !playing());
		assertEquals("one stop however many state changes came before", 1,
				sent().stream().filter(intent -> intent.getBooleanExtra("STOP", false)).count());
	}
}
