/*
 * Drives MantraActivity under Robolectric: start fakes the media decoder so every track lasts
 * TRACK_MS, registers Picasso's provider and launches the app, then each test clicks views, moves
 * the main looper's clock and checks counter text, highlight colours, the play/pause icon, toasts
 * and audio focus. Playback is read through the static MantraActivity.mp, so a test sees whichever
 * player the activity made last. MenuTest also calls start, so opened and controller are shared
 * with it and rebuilt on every launch.
 */
package com.ixvavik.powerfullakshmimantra;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MantraActivityTest {

    /** One play of any track lasts this long on Robolectric's clock. */
    static final int TRACK_MS = 100;

    /** The media that players were created for, in order. */
    static final List<DataSource> opened = new ArrayList<>();
    static ActivityController<MantraActivity> controller;
    private MantraActivity activity;

    @Before
    public void setUp() {
        activity = start();
    }

    /**
     * Plays the host's parts (its media decoder, Picasso's content provider), then starts the app
     * as the launcher does, through the package's launch intent.
     */
    static MantraActivity start() {
        // The list is static, so it is emptied before each launch to hold only this run's media.
        opened.clear();
        // Every source is recorded in order and reported as lasting TRACK_MS with no preparation
        // delay, so a track's completion falls due TRACK_MS of looper time after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
        });
        // Registered before the activity is built, so it already exists when the activity first
        // asks Picasso for an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, post-create, resume and visible, so tests begin on a shown
        // activity.
        controller = Robolectric.buildActivity(MantraActivity.class, launch).setup();
        return controller.get();
    }

    /**
     * Moves the main clock in 50 ms steps, running what falls due in each, and rounds up to whole
     * steps: advance(100) idles twice, advance(120) three times, 150 ms in all.
     */
    static void advance(long ms) {
        for (long done = 0; done < ms; done += 50) {
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
        }
    }

    /** Picasso decodes on threads of its own: gives them real time until the image changes. */
    static int awaitImage(ImageView image, Object old) throws InterruptedException {
        // Each try sleeps 20 ms of real time for Picasso's threads and idles the main looper 10 ms
        // so their results get delivered; after 250 tries, about 5 s real and 2.5 s of looper
        // time, it gives up and reads what is shown, so passing the current drawable as old waits
        // out the whole limit.
        for (int tries = 0; (image.getDrawable() == null || image.getDrawable() == old) && tries < 250; tries++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
        }
        // Pixel (0, 0) of the bitmap tells the pictures apart; the cast needs the view to hold a
        // BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int icon() {
        ImageButton playPause = activity.findViewById(R.id.play_pause);
        return shadowOf(playPause.getDrawable()).getCreatedFromResId();
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.played_count)).getText().toString();
    }

    private int colour(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Native graphics makes decoded bitmaps hold real pixels for awaitImage to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsFirstStateAndSlideshow() throws InterruptedException {
        assertEquals("Mantra Counter:-\n0 times", counter());
        assertEquals(Color.GREEN, colour(R.id.repeat11));
        assertEquals(android.R.drawable.ic_media_play, icon());
        assertFalse(MantraActivity.mp.isPlaying());

        ImageView image = activity.findViewById(R.id.image_mantra);
        // The first picture is due 3 s after launch: still none at 2.9 s, shown by 3.0 s, and the
        // next one 3 s later.
        advance(2900);
        assertNull(image.getDrawable());
        advance(100);
        assertEquals(0xff1a237e, awaitImage(image, null)); // image1
        Object first = image.getDrawable();
        advance(3000);
        assertEquals(0xff1b5e20, awaitImage(image, first)); // image2

        controller.pause().stop().destroy();
        advance(3000);
        assertEquals(0xff1b5e20, awaitImage(image, image.getDrawable())); // no image3 once closed
    }

    @Test
    public void playPauseTogglesPlayerIconAndFocus() {
        // Whatever focus request launch left, possibly none, must be replaced on play by a new one
        // with the activity as listener.
        ShadowAudioManager.AudioFocusRequest resumeRequest = audio().getLastAudioFocusRequest();
        click(R.id.play_pause);
        assertTrue(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon());
        assertNotSame(resumeRequest, audio().getLastAudioFocusRequest());
        assertSame(activity, audio().getLastAudioFocusRequest().listener);

        MantraActivity.play(activity);
        assertEquals("Mantra is already playing...", ShadowToast.getTextOfLatestToast());

        click(R.id.play_pause);
        assertFalse(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon());
        assertSame(activity, audio().getLastAbandonedAudioFocusListener());

        MantraActivity.pause(activity);
        assertEquals("Mantra is already paused...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mantraRepeatsElevenTimesThenANewRunStartsFromZero() {
        // Each completion adds one and starts the track again until the eleventh: TRACK_MS of
        // advance is two 50 ms steps and one completion, 9 * TRACK_MS nine more.
        click(R.id.play_pause);
        advance(TRACK_MS);
        assertEquals("Mantra Counter:-\n1 times", counter());
        assertTrue(MantraActivity.mp.isPlaying());
        advance(9 * TRACK_MS);
        assertEquals("Mantra Counter:-\n10 times", counter());
        assertTrue(MantraActivity.mp.isPlaying());

        advance(TRACK_MS);
        assertEquals("Mantra Counter:-\n11 times", counter());
        assertFalse(MantraActivity.mp.isPlaying());
        assertEquals("Mantra was successfully played for 11 times", ShadowToast.getTextOfLatestToast());
        assertEquals(android.R.drawable.ic_media_play, icon());

        // Play after a finished run resets the counter to 0 and builds a new MediaPlayer instead
        // of reusing the finished one.
        MediaPlayer finished = MantraActivity.mp;
        click(R.id.play_pause);
        assertEquals("Mantra Counter:-\n0 times", counter());
        assertNotSame(finished, MantraActivity.mp);
        assertTrue(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon());
        advance(TRACK_MS);
        assertEquals("Mantra Counter:-\n1 times", counter());
    }

    @Test
    public void chosenRepeatCountIsHighlightedAndRunsThatManyTimes() {
        int[] ids = {R.id.repeat11, R.id.repeat21, R.id.repeat51, R.id.repeat108};
        // Each pass starts play first, so each choice is checked to stop a running mantra; the
        // label then uses the "Played for" wording.
        for (int chosen : ids) {
            click(R.id.play_pause);
            click(chosen);
            for (int id : ids) {
                assertEquals(id == chosen ? Color.GREEN : Color.WHITE, colour(id));
            }
            assertEquals("Played for:-\n0 times", counter());
            assertFalse(MantraActivity.mp.isPlaying());
            assertEquals(android.R.drawable.ic_media_play, icon());
        }

        // The loop ended on 108, so this picks 21: twenty completions leave the player running and
        // the twenty-first stops it.
        click(R.id.repeat21);
        click(R.id.play_pause);
        advance(20 * TRACK_MS);
        assertTrue(MantraActivity.mp.isPlaying());
        advance(TRACK_MS);
        assertFalse(MantraActivity.mp.isPlaying());
        assertEquals("Mantra Counter:-\n21 times", counter());
        assertEquals("Mantra was successfully played for 21 times", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopEndsPlayAndResetsTheCountToEleven() {
        click(R.id.repeat51);
        click(R.id.play_pause);
        MediaPlayer playing = MantraActivity.mp;
        // Stop leaves neither the old player nor MantraActivity.mp playing and moves the highlight
        // from 51 back to 11.
        click(R.id.stop);
        assertFalse(playing.isPlaying());
        assertFalse(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon());
        assertEquals(Color.GREEN, colour(R.id.repeat11));
        assertEquals(Color.WHITE, colour(R.id.repeat51));
        assertEquals("Mantra has been stopped and repeat count has been set to 11...",
                ShadowToast.getTextOfLatestToast());

        click(R.id.play_pause);
        advance(11 * TRACK_MS);
        assertEquals("Mantra was successfully played for 11 times", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bellAndShankhEachPlayInAPlayerOfTheirOwn() {
        String base = "android.resource://" + activity.getPackageName() + "/";
        // Clears what launch opened, so three clicks must show exactly three new players, the bell
        // twice.
        opened.clear();
        click(R.id.bell);
        click(R.id.shankh);
        click(R.id.bell);
        assertEquals(List.of(DataSource.toDataSource(base + R.raw.bell), DataSource.toDataSource(base + R.raw.shankh),
                DataSource.toDataSource(base + R.raw.bell)), opened);
        assertFalse(MantraActivity.mp.isPlaying());
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatTheUserStarted() {
        click(R.id.play_pause);
        // The listener comes from the request play made and is called directly, as the system
        // would.
        AudioManager.OnAudioFocusChangeListener listener = audio().getLastAudioFocusRequest().listener;
        // A transient loss pauses and the next gain resumes, because the pause was not the user's.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MantraActivity.mp.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon());

        // After the user pauses, or stops, a gain must leave the player silent.
        click(R.id.play_pause);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(MantraActivity.mp.isPlaying());

        click(R.id.play_pause);
        click(R.id.stop);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(MantraActivity.mp.isPlaying());
    }

    @Test
    public void backStopsTheMantra() {
        click(R.id.play_pause);
        activity.onBackPressed();
        assertFalse(MantraActivity.mp.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
