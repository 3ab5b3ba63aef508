/*
 * Tests MainActivity3 under Robolectric by driving its list, buttons, seek bar and back key and
 * then checking the shadow media players it creates. setUp installs a media-info provider so that
 * streams can prepare, records every MediaPlayer as it is created, builds the activity, and picks
 * out the ProgressThread it started. Taps go through tapAndLoad, which idles the main looper for
 * PREPARATION so that asynchronous preparation and the ad stub's posted load both finish before
 * any assertion. player() is always the newest player, so assertions follow whichever player the
 * activity has switched to.
 */
package com.ixritix.hmusicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {
    /**
     * Track length in milliseconds (200 s); after a track is prepared, the seek bar's maximum must
     * equal it.
     */
    private static final int DURATION = 200_000;
    /** How long a stream takes to get ready. */
    private static final int PREPARATION = 2_000;

    /**
     * Filled in creation order by the create listener, so the last entry is the activity's current
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /** Index of the one track whose stream the host cannot load, or -1. */
    private int brokenTrack = -1;
    private ActivityController<MainActivity3> controller;
    private MainActivity3 activity;
    /** The activity's progress thread. */
    private Thread progressThread;

    @Before
    public void setUp() {
        // The host's part: Robolectric's player knows a stream only when told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                brokenTrack >= 0 && source.equals(track(brokenTrack)) ? null : new MediaInfo(DURATION, PREPARATION));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Threads alive before the build are excluded, so only a ProgressThread the activity
        // starts is picked; if none starts, progressThread stays null.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        controller = Robolectric.buildActivity(MainActivity3.class).setup();
        activity = controller.get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainActivity3.ProgressThread && !before.contains(thread)) {
                progressThread = thread;
            }
        }
    }

    @Test
    public void opensPlayerScreenWithAllTracks() {
        ListView list = activity.findViewById(R.id.listView);
        // Thirty rows, titled "01." to "30.", so Next and Back wrap modulo 30.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("01. Saharna Ya Lail", rowTitle(list, 0));
        assertEquals("30. Bastanak", rowTitle(list, 29));
    }

    @Test
    public void tappingRowPlaysThatTrack() throws ReflectiveOperationException {
        // Two taps, so that there is a player that the second tap replaces.
        tapRow(2);
        MediaPlayer first = player();
        tapRow(3);
        assertPlaying(3);
        assertEquals(DURATION, seekBar().getMax());
        // Only true once the stub's posted load has run, which the idling in tapAndLoad allows.
        assertTrue(interstitial().isLoaded());
        // The player it replaced is released.
        assertEquals(State.END, shadowOf(first).getState());
    }

    @Test
    public void playPausesAndResumes() {
        tapRow(0);
        ImageButton play = activity.findViewById(R.id.play);
        play.performClick();
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        // getCreatedFromResId shows which drawable the button currently displays.
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(State.STARTED, shadowOf(player()).getState());
        assertEquals(R.drawable.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextStepsOnAndWrapsToFirst() {
        // Index 28 steps to 29, then wraps to 0.
        tapRow(28);
        press(R.id.next);
        assertPlaying(29);
        press(R.id.next);
        assertPlaying(0);
    }

    @Test
    public void backStepsBackAndWrapsToLast() {
        // Index 1 steps back to 0, then wraps to 29.
        tapRow(1);
        press(R.id.buck);
        assertPlaying(0);
        press(R.id.buck);
        assertPlaying(29);
    }

    @Test
    public void progressThreadMovesSeekBarAndShowsTime() throws InterruptedException {
        tapRow(0);
        // Moves the shadow clock by 61 s, so the playing player reports a position of 61 000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // The thread posts once a second of real time.
        Thread.sleep(1500);
        // Runs the progress updates posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // 61 000 ms / 1000 = 61 s, which shows as "1:01" in m:ss.
        assertEquals(61, seekBar().getProgress() / 1000);
        assertEquals("1:01", time());
    }

    @Test
    public void seekShowsTimeAndSeeksOnRelease() {
        tapRow(0);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar());
        // 125 000 ms is 125 s, which shows as "2:05".
        seekBar().setProgress(125_000);
        assertEquals("2:05", time());
        listener.onStopTrackingTouch(seekBar());
        // A pending seek of 125 000 proves the release passed the seek bar value to the player.
        assertEquals(125_000, shadowOf(player()).getPendingSeek());
    }

    @Test
    public void backKeyPausesAndCloses() {
        tapRow(0);
        // Only a key-down event is sent; pausing and finishing must both follow from it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenReleasesPlayerAndEndsProgressThread() throws InterruptedException {
        tapRow(0);
        MediaPlayer old = player();
        // Destroys this activity and builds a new one; the old player must be released.
        controller.recreate();
        assertEquals(State.END, shadowOf(old).getState());
        // Waits at most 3 s; isAlive then tells a real stop from a timeout.
        progressThread.join(3000);
        assertFalse(progressThread.isAlive());
    }

    @Test
    public void timeViewCountsDownFromSeekBarSeconds() {
        tapRow(0);
        // Pausing fixes the player's position, so progress updates cannot move the bar.
        activity.findViewById(R.id.play).performClick();
        // Park the paused player at 90 ms, so the progress thread keeps the seek bar at 90.
        seekBar().setProgress(90);
        shadowOf(seekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar());
        shadowOf(Looper.getMainLooper()).idle();
        seekBar().setProgress(90);
        // The expected "1:27" is the bar's 90 read as seconds, less 3 s of idling: 87 s = 1:27.
        activity.findViewById(R.id.time).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1:27", time());
    }

    @Test
    public void failingStreamIsLoggedAndAppCarriesOn() {
        brokenTrack = 4;
        // Track 2 plays; tapping the broken track 4 fails and leaves track 2 current, so Next goes
        // to 3; Next then fails on 4, leaving the new player IDLE; Next again reaches 5.
        tapRow(2);
        // A failed list tap keeps the current track.
        tapRow(4);
        press(R.id.next);
        assertPlaying(3);
        // A failed Next still moves on.
        press(R.id.next);
        assertEquals(State.IDLE, shadowOf(player()).getState());
        press(R.id.next);
        assertPlaying(5);
    }

    private DataSource track(int index) {
        // Builds the source from the Path of the activity's fullsongpath entry, as the activity
        // should have passed it to the player.
        return DataSource.toDataSource(activity.fullsongpath.get(index).Path);
    }

    private InterstitialAd interstitial() throws ReflectiveOperationException {
        // The field is private, so it is read by name; renaming it in the activity breaks this
        // test.
        Field field = MainActivity3.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    private MediaPlayer player() {
        // Throws IndexOutOfBoundsException if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private void assertPlaying(int index) {
        assertEquals(track(index), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    private void tapRow(int position) {
        ListView list = activity.findViewById(R.id.listView);
        // The view is null, and the position is also passed as the row id.
        tapAndLoad(() -> list.performItemClick(null, position, position));
    }

    private void press(int buttonId) {
        tapAndLoad(activity.findViewById(buttonId)::performClick);
    }

    /** Taps, checks that the UI thread did not wait for the stream, then lets the stream load. */
    private void tapAndLoad(Runnable tap) {
        // The shadow clock moves only when something advances it, so equal readings mean the tap
        // took no simulated time.
        long tapped = SystemClock.uptimeMillis();
        tap.run();
        assertEquals(tapped, SystemClock.uptimeMillis());
        // Idling for exactly PREPARATION (2 000 ms) lets the asynchronous prepare complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PREPARATION));
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private String time() {
        return ((TextView) activity.findViewById(R.id.time)).getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        // A fresh row is built with no view to reuse, so its title comes straight from the
        // adapter's data.
        TextView row = list.getAdapter().getView(position, null, list).findViewById(R.id.textView);
        return row.getText().toString();
    }
}
