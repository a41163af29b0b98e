/*
 * Exercises MantraActivity's options menu under Robolectric: each test launches through
 * MantraActivityTest.start, picks a toolbar item by id and checks what it produced, a wallpaper
 * dialog, a copied ringtone file with tone settings, or started intents. Two shadows stand in for
 * the wallpaper service and the media scanner and keep what they receive in static fields that
 * setUp empties, and a fake media provider answers for the uris the scanner shadow invents.
 */
package com.ixvavik.powerfullakshmimantra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MenuTest.Wallpapers.class, MenuTest.Scanner.class})
public class MenuTest {

    /** Stands in for the host's wallpaper service, which Robolectric cannot load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The resource id last passed to setResource; 0 means none since setUp.
         */
        static int resource;

        @Implementation
        protected int setResource(int resid, int which) {
            // Only records the id, whatever which flags are given, and returns a fixed 1.
            resource = resid;
            return 1;
        }
    }

    /** Plays the media scanner: each path gets a content uri, handed to the callback. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Paths in the order scanned; the list's size after each add numbers the uri, so the first
         * path gets .../1, the second .../2.
         */
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Mime types are ignored and the callback runs inside scanFile, once per path, so the
            // activity's completion work is done before scanFile returns.
            for (String path : paths) {
                scanned.add(path);
                callback.onScanCompleted(path, Uri.parse("content://media/external/audio/media/" + scanned.size()));
            }
        }
    }

    /** Plays the system's media provider, which tells RingtoneManager that its uris are audio. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any uri reports audio/mpeg, whatever it names; the other operations do nothing, so no
         * rows stand behind the uris.
         */
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MantraActivity activity;

    @Before
    public void setUp() {
        Wallpapers.resource = 0;
        Scanner.scanned.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Launching through MantraActivityTest.start puts the same fake decoder and Picasso
        // provider in place.
        activity = MantraActivityTest.start();
    }

    /** Chooses an item of the action bar's options menu, then runs the work it posts. */
    private void choose(int id) {
        // Assumes the activity's action bar is appcompat's toolbar with this id.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // Flags 0 asks for no special handling, so the item's handler runs as on a tap.
        bar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wallpaperGridSetsTheTappedImage() {
        choose(R.id.wallpaper);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Select Wallpaper",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog's custom view sits in appcompat's custom frame, and its first child is the
        // grid.
        GridView grid = (GridView) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(2, grid.getNumColumns());
        assertEquals(13, grid.getAdapter().getCount());
        // Position 4 is the fifth image, so the adapter must map it to image5; a null convertView
        // makes it build a fresh cell.
        ImageView fifth = (ImageView) grid.getAdapter().getView(4, null, grid);
        assertEquals(R.drawable.image5, shadowOf(fifth.getDrawable()).getCreatedFromResId());

        // Id 4 equals the position because ImageAdapter uses positions as ids.
        grid.performItemClick(fifth, 4, 4);
        assertEquals(R.drawable.image5, Wallpapers.resource);
        assertEquals("Set wallpaper successfully...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneAsksForWriteSettingsWhenNotAllowed() {
        // Sets the op to MODE_ERRORED for this app's uid and package, so the activity finds it may
        // not write system settings.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                23 /* OP_WRITE_SETTINGS */, activity.getApplicationInfo().uid, activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        choose(R.id.ringtone);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), started.getData());
        // Denied, the activity sends the user to this package's settings page and neither scans a
        // file nor sets a ringtone.
        assertTrue(Scanner.scanned.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void ringtoneCopiesTheMantraAndMakesItTheDefault() throws Exception {
        choose(R.id.ringtone);
        // The mantra is copied byte for byte from raw kuber into a subfolder of the public
        // Downloads directory.
        File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Powerful Lakshmi Mantra/Kuber Mantra.mp3");
        try (InputStream raw = activity.getResources().openRawResource(R.raw.kuber)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(tone.toPath()));
        }
        // Exactly one scan, of the file's absolute path, whose uri .../1 becomes the default
        // ringtone.
        assertEquals(List.of(tone.getAbsolutePath()), Scanner.scanned);
        assertEquals("Ringtone tone set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Each further call copies and scans again, so notification and alarm get uris 2 and 3
        // while the ringtone keeps 1.
        activity.setTones(RingtoneManager.TYPE_NOTIFICATION);
        assertEquals("Notification tone set successfully", ShadowToast.getTextOfLatestToast());
        activity.setTones(RingtoneManager.TYPE_ALARM);
        assertEquals("Alarm tone set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("content://media/external/audio/media/2"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(Uri.parse("content://media/external/audio/media/3"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void rateMoreShareAndPrivacyOpenTheirLinks() {
        // The share text must end with this web store link, while rate uses the market scheme
        // instead.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        choose(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), rate.getData());

        choose(R.id.more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", more.getDataString());

        choose(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Share app link", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        choose(R.id.privacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://apps.example/privacy", privacy.getDataString());
        // Each item started exactly one activity, so nothing is left queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
