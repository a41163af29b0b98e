/*
 * Plays a bundled mantra recording a chosen number of times (11, 21, 51 or 108) and shows the
 * count of finished plays, while a background slideshow cycles 13 images and the bell and shankh
 * buttons play one-shot sounds. The repeat buttons set repeatCount and rebuild the static player.
 * Each player's completion listener restarts playback and updates playedCount until the target is
 * reached. Audio focus callbacks pause playback and, using isPlayedByUser, resume it. The options
 * menu sets a wallpaper from the same images, copies the recording to Downloads as a ringtone, or
 * opens store, share and privacy links, with an interstitial after wallpaper or tone success.
 */
package com.ixvavik.powerfullakshmimantra;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Acts both as the click listener for every control and as the focus listener passed to
 * requestAudioFocus and abandonAudioFocus.
 */
public class MantraActivity extends AppCompatActivity implements View.OnClickListener,
AudioManager.OnAudioFocusChangeListener {

    /**
     * Static so that the static pause and play helpers and the completion listeners can reach
     * them; each onCreate overwrites them.
     */
    public static ImageButton play_pause, bell, shankh;
    public int[] imageArray;
    /**
     * The single mantra player; a new run stops, releases and recreates it, and each new one gets
     * a fresh completion listener with its own counter.
     */
    public static MediaPlayer mp;
    TextView repeat11, repeat21, repeat51, playCount, repeat108;
    LinearLayout stop;


    ImageView bgImage;

    /**
     * Target number of plays for the current run; it starts at 11, matching the green highlight on
     * repeat11 set in onCreate.
     */
    int repeatCount = 11;
    /**
     * Finished plays in the current run; when it equals repeatCount, the play button starts a new
     * run instead of resuming.
     */
    int playedCount = 0;

    private AudioManager audioManager;
    /**
     * Set while the user wants playback. Focus gain resumes only when it is set, and focus loss
     * leaves it unchanged, so playback comes back after a short interruption.
     */
    private static boolean isPlayedByUser;
    private InterstitialAd mInterstitialAd;
    /**
     * Drives the background slideshow; onDestroy clears its queue.
     */
    private final Handler imageHandler = new Handler();


    /**
     * Loads asynchronously; the callback stores the ad on success and clears it on failure, so
     * mInterstitialAd stays null until a load completes.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        MantraActivity.this.mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        MantraActivity.this.mInterstitialAd = null;
                    }
                });

    }

    /**
     * Shows the ad only if one has loaded, then always starts loading the next one, because an
     * interstitial is shown once; with nothing loaded the call shows nothing.
     */
    private void showScreenAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MantraActivity.this);
        }
        loadAd();

    }

    /**
     * Wires the ads, views and listeners, shows a count of 0, builds the first player without
     * starting it, and starts the slideshow; nothing plays until play_pause is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantra);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        loadAd();
        // Banner Ad
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        play_pause = findViewById(R.id.play_pause);

        stop = findViewById(R.id.stop);

        bell = findViewById(R.id.bell);

        shankh = findViewById(R.id.shankh);


        bgImage = findViewById(R.id.image_mantra);

        repeat11 = findViewById(R.id.repeat11);

        repeat21 = findViewById(R.id.repeat21);

        repeat51 = findViewById(R.id.repeat51);

        repeat108 = findViewById(R.id.repeat108);

        playCount = findViewById(R.id.played_count);


        // Thirteen drawables shared by the slideshow and the wallpaper picker; the picker uses
        // grid positions as indexes into this array.
        imageArray = new int[]{
            R.drawable.image1,
            R.drawable.image2,
            R.drawable.image3,
            R.drawable.image4,
            R.drawable.image5,
            R.drawable.image6,
            R.drawable.image7,
            R.drawable.image8,
            R.drawable.image9,
            R.drawable.image10,
            R.drawable.image11,
            R.drawable.image12,
            R.drawable.image13
        };


        play_pause.setOnClickListener(this);

        stop.setOnClickListener(this);

        bell.setOnClickListener(this);

        shankh.setOnClickListener(this);

        repeat11.setOnClickListener(this);

        repeat21.setOnClickListener(this);

        repeat51.setOnClickListener(this);

        repeat108.setOnClickListener(this);


        // Highlights the default target of 11, matching the initial repeatCount.
        repeat11.setTextColor(Color.GREEN);
        playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));

        play_pause.setImageResource(android.R.drawable.ic_media_play);
        mp = MediaPlayer.create(MantraActivity.this, R.raw.kuber);
        // Replays the mantra until it has been played repeatCount times
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Counts completions for this player only; because each new player gets a new
            // listener, replacing mp is what resets the run.
            int completedCount = 0;

            @Override
            public void onCompletion(MediaPlayer player) {
                // The first play is counted only when it ends. With repeatCount 11, completion 1
                // sees 0 < 10, restarts and shows 1. Completion 10 sees 9, restarts and shows 10.
                // Completion 11 sees 10, takes the next branch, shows 11 and stops.
                if (completedCount < repeatCount -1){
                    player.start();
                    playedCount = ++completedCount;
                    playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                }else if (completedCount == repeatCount -1){
                    // completedCount is not advanced here, so after the last play it stays at
                    // repeatCount minus 1, and the player is left stopped at its end.
                    playedCount = (completedCount + 1);
                    playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                    Toast.makeText(MantraActivity.this,
                        String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                    Toast.LENGTH_SHORT).show();
                    MantraActivity.play_pause.setImageResource(android.R.drawable.ic_media_play);

                }else {

                    // Reached only when completedCount exceeds repeatCount minus 1; it refreshes
                    // the text and repeats the toast without restarting.
                    playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                    Toast.makeText(MantraActivity.this,
                        String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                        Toast.LENGTH_SHORT).show();

                }

            }
        });

        updateImage();

    }


    /**
     * Dispatches by view id; the repeat buttons only reset and rearm the player, so playback
     * starts on the next tap of play_pause.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.repeat11:
                repeat(11);
                break;

            case R.id.repeat21:
                repeat(21);
                break;

            case R.id.repeat51:
                repeat(51);
                break;

            case R.id.repeat108:
                repeat(108);
                break;

            case R.id.play_pause:

                // A finished run leaves playedCount equal to repeatCount, so play starts a new run
                // from 0 on a fresh player and begins at once, instead of toggling. For example,
                // after 21 of 21 plays, the counter shows 0 and playback restarts.
                if (playedCount == repeatCount){
                    playedCount = 0;
                    playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                    // The old player is stopped and released before the field is replaced,
                    // because the static mp is the only reference to it.
                    mp.stop();
                    mp.release();
                    mp = MediaPlayer.create(MantraActivity.this, R.raw.kuber);
                    // Same listener as in onCreate, so the new run counts up from 0 again.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        int completedCount = 0;

                        @Override
                        public void onCompletion(MediaPlayer player) {

                            if (completedCount < repeatCount -1){
                                player.start();
                                playedCount = ++completedCount;
                                playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                            }else if (completedCount == repeatCount -1){
                                playedCount = (completedCount + 1);
                                playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                                Toast.makeText(MantraActivity.this,
                                    String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                                    Toast.LENGTH_SHORT).show();
                                MantraActivity.play_pause.setImageResource(android.R.drawable.ic_media_play);

                            }else {

                                playCount.setText(String.format(Locale.ENGLISH, "Mantra Counter:-\n%d times", playedCount));
                                Toast.makeText(MantraActivity.this,
                                    String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                                    Toast.LENGTH_SHORT).show();

                            }

                        }
                    });
                    mp.start();
                    play_pause.setImageResource(android.R.drawable.ic_media_pause);

                    // Marks the run as user-started so that focus gain can resume it, and requests
                    // music focus.
                    isPlayedByUser = true;
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }else {
                    // Mid-run, this pauses a playing mantra or resumes a paused one.
                    togglePlayPause();
                }
                break;

            case R.id.stop:
                stop();
                break;

            case R.id.bell:
               // Each tap creates its own player, which releases itself on completion, so bells
               // can overlap each other and the mantra. No field holds these players, so stop does
               // not silence them.
               MediaPlayer bellPlayer = MediaPlayer.create(MantraActivity.this, R.raw.bell);
               bellPlayer.setOnCompletionListener(MediaPlayer::release);
               bellPlayer.start();
                break;
            case R.id.shankh:

                // Same one-shot pattern as the bell; this case then falls into default, which only
                // breaks.
                MediaPlayer shankhPlayer = MediaPlayer.create(MantraActivity.this, R.raw.shankh);
                shankhPlayer.setOnCompletionListener(MediaPlayer::release);
                shankhPlayer.start();

            default:
                break;

        }

    }

    /**
     * Requests music focus each time the activity returns to the foreground; onAudioFocusChange
     * resumes playback only when isPlayedByUser is set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting slideshow runnable so it stops loading images into bgImage
        // once the activity is gone.
        imageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each item performs its action, and the superclass result is then returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case  R.id.wallpaper:
                // Set wallpaper
                // The post defers the dialog until after this menu callback returns.
                new Handler().post(this::setWallpaper);

                break;

            case R.id.ringtone:

                // Posted like the wallpaper item; TYPE_RINGTONE is the only type this menu passes
                // to setTones.
                new Handler().post(() -> setTones(RingtoneManager.TYPE_RINGTONE));
                break;
            case R.id.rate:

                // Opens the store listing for this package through the market scheme.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
                break;

            case R.id.more:
                Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(moreApps);
                break;

            case R.id.share:
                // Share app link
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A plain-text share whose body ends with the store link for this package; the
                // chooser lets the user pick the target app.
                shareIntent.setType("text/plain");

                String link = "Try out the app \"Lakshmi Kuber Mantra \"\n\n Download from below:-\n\n";
                link = link + "https://play.google.com/store/apps/details?id=" + getPackageName();

                String subject = "Share app link";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);

                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;



            case R.id.privacy:

                Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/privacy"));
                startActivity(privacy);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The superclass handles the back press first, then the mantra player is stopped and released
     * and audio focus is given up, so playback does not continue after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mp.stop();
        mp.release();
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Branches on the player's live state, not on isPlayedByUser. The static helpers update that
     * flag; focus is abandoned on pause and requested on resume.
     */
    private void togglePlayPause(){
        if(mp.isPlaying()){
            play_pause.setImageResource(android.R.drawable.ic_media_play);
            pause(this);
            audioManager.abandonAudioFocus(this);
        }else if (!mp.isPlaying()){
            play_pause.setImageResource(android.R.drawable.ic_media_pause);
            play(this);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

    }

    /**
     * Shows imageArray in a two-column grid inside a dialog. Tapping an image sets it as the
     * wallpaper at once, and Ok only closes the dialog.
     */
    private void setWallpaper(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MantraActivity.this);
        builder.setTitle("Select Wallpaper");

        GridView gridView = new GridView(MantraActivity.this);
        gridView.setAdapter(new ImageAdapter(MantraActivity.this, imageArray));
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                WallpaperManager wallpaperManager =
                WallpaperManager.getInstance(MantraActivity.this);
                try {
                    // position indexes imageArray directly, which assumes ImageAdapter lists the
                    // images in array order.
                    wallpaperManager.setResource(imageArray[position]);

                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("Error setting wallpaper!!");
                    // Returning here skips the success toast and the interstitial when setting the
                    // wallpaper fails.
                    return;
                }
                Toast.makeText(MantraActivity.this, "Set wallpaper successfully...",
                Toast.LENGTH_SHORT).show();
                showScreenAd();


            }
        });
        builder.setView(gridView);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    /**
     * Sets a new target, resets the counter, highlights only the matching button, and replaces the
     * player with an unstarted one that has a fresh counter. The play icon is shown because
     * nothing plays until tapped. Any value other than 11, 21, 51 or 108 changes no colours.
     */
    private void repeat(int times) {
        play_pause.setImageResource(android.R.drawable.ic_media_play);

        repeatCount = times;

        playedCount = 0;
        playCount.setText(String.format(Locale.ENGLISH, "Played for:-\n%d times",
                playedCount));
        if (times == 11){
            repeat11.setTextColor(Color.GREEN);
            repeat21.setTextColor(Color.WHITE);
            repeat51.setTextColor(Color.WHITE);
            repeat108.setTextColor(Color.WHITE);
        }else if (times == 21){
            repeat11.setTextColor(Color.WHITE);
            repeat21.setTextColor(Color.GREEN);
            repeat51.setTextColor(Color.WHITE);
            repeat108.setTextColor(Color.WHITE);

        }else if (times == 51){
            repeat11.setTextColor(Color.WHITE);
            repeat21.setTextColor(Color.WHITE);
            repeat51.setTextColor(Color.GREEN);
            repeat108.setTextColor(Color.WHITE);

        }else if (times == 108){
            repeat11.setTextColor(Color.WHITE);
            repeat21.setTextColor(Color.WHITE);
            repeat51.setTextColor(Color.WHITE);
            repeat108.setTextColor(Color.GREEN);

        }

        // Creating a new MediaPlayer
        mp.stop();
        // The old player is released before mp is reassigned, since mp is its only reference.
        mp.release();
        mp = MediaPlayer.create(MantraActivity.this, R.raw.kuber);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int completedCount = 0;

            @Override
            public void onCompletion(MediaPlayer player) {
                if (completedCount < repeatCount -1){
                    player.start();
                    playedCount = ++completedCount;
                    playCount.setText(String.format(Locale.ENGLISH,
                            "Mantra Counter:-\n%d times", playedCount));

                }else if (completedCount == repeatCount -1){
                    playedCount = (completedCount + 1);
                    playCount.setText(String.format(Locale.ENGLISH,
                            "Mantra Counter:-\n%d times", playedCount));

                    Toast.makeText(MantraActivity.this,
                            String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                            Toast.LENGTH_SHORT).show();

                    MantraActivity.play_pause.setImageResource(android.R.drawable.ic_media_play);

                }else {
                    playCount.setText(String.format(Locale.ENGLISH,
                            "Mantra Counter:-\n%d times", playedCount));

                    Toast.makeText(MantraActivity.this,
                            String.format(Locale.ENGLISH, "Mantra was successfully played for %d times", repeatCount),
                            Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Stops playback and clears isPlayedByUser so a later focus gain does not resume; repeat(11)
     * then releases and rebuilds the player and restores the default target and highlight.
     */
    private void stop(){
        play_pause.setImageResource(android.R.drawable.ic_media_play);
        repeatCount = 11;
        mp.stop();
        isPlayedByUser = false;
        repeat(11);

        // Toast indicating mantra has stopped
        Toast.makeText(MantraActivity.this, "Mantra has been stopped and repeat count has been set to 11...",
        Toast.LENGTH_SHORT).show();
    }


    // Pause music
    public static void pause(Context context){
        // Static, so it needs only a Context for the toast. Clearing isPlayedByUser here means a
        // later focus gain will not restart a mantra the user paused.
        if (mp.isPlaying()){
            mp.pause();
            isPlayedByUser = false;
        }
        else{
            Toast.makeText(context, "Mantra is already paused...", Toast.LENGTH_SHORT).show();
        }
    }

    // Resume music
    public static void play(Context context){
        // Starting from the paused state resumes mid-file; setting isPlayedByUser lets a later
        // focus gain restart it after an interruption.
        if (!mp.isPlaying()){
            mp.start();
            isPlayedByUser = true;
        }else{
            Toast.makeText(context, "Mantra is already playing...", Toast.LENGTH_SHORT).show();
        }
    }


    // Image animation
    private void updateImage(){

        // The first image appears after 3000 ms. The runnable then reposts itself every 3000 ms
        // until onDestroy removes it. With 13 images, a full cycle takes 39 seconds.
        imageHandler.postDelayed(new Runnable() {
            int i = 0;
            @Override
            public void run() {
                // i points at the next image. After index 12 it becomes 13, which exceeds length
                // minus 1, so it wraps to 0; fit() scales each image to bgImage's size.
                Picasso.get().load(imageArray[i]).fit().into(bgImage);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                imageHandler.postDelayed(this, 3000);
            }
        }, 3000);

    }

    /**
     * Returns true when the app may change system settings. Otherwise it opens that settings page
     * for this package and returns false, so the caller stops and the user must retry after
     * granting.
     */
    public Boolean checkSystemWriteSettings() {
        boolean retVal = true;
        if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            retVal = false;
        }
        return retVal;
    }


// TONE SETTER

    public void setTones(int type) {

        // setActualDefaultRingtoneUri needs write-settings access, so that is checked first;
        // storage permission is checked only on Android 10 and below, before writing to Downloads.
        if (!checkSystemWriteSettings()) return;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
            // After the request the method returns without copying, so the user must choose the
            // menu item again once permission is granted.
            ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
            Toast.makeText(this, "This permission is required to download ringtones.",
            Toast.LENGTH_SHORT).show();
            return;
        }

        String tonePath;
        File file, folder;

        try (InputStream inputStream = getResources().openRawResource(R.raw.kuber)) {
            // The buffer is sized from available() and read with a single call. It is then written
            // whole to Downloads/Powerful Lakshmi Mantra/Kuber Mantra.mp3, overwriting any earlier
            // copy.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
            "/Powerful Lakshmi Mantra");
            // mkdirs also creates missing parent folders; if the folder still cannot be made,
            // opening the stream below fails into the write-error branch.
            if (!folder.exists())
                folder.mkdirs(); // create directories including parent directories
            file = new File(folder, "Kuber Mantra.mp3");
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(buffer);
                // tonePath is set only after a successful write; both catch blocks return, so the
                // switch below always has a path.
                tonePath = file.getAbsolutePath();
            } catch (IOException e1) {
                showToast("Error writing file!!");
                e1.printStackTrace();
                return;
            }
        } catch (IOException e) {
            showToast("Error reading file!!");
            e.printStackTrace();
            return;
        }
        // Each handled type passes exactly one true flag to setAsRingtone. The success toast and
        // the ad appear at once, before the asynchronous scan sets the tone. Any other type copies
        // the file and does nothing more.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                setAsRingtone(tonePath, true, false, false);
                showToast("Ringtone tone set successfully");
                showScreenAd();
                return;


            case RingtoneManager.TYPE_NOTIFICATION:
                setAsRingtone(tonePath, false, true, false);
                showToast("Notification tone set successfully");
                showScreenAd();
                return;

            case RingtoneManager.TYPE_ALARM:
                setAsRingtone(tonePath, false, false, true);
                showToast("Alarm tone set successfully");
                showScreenAd();
                return;
        }

    }

    /**
     * Scans the copied file so MediaStore supplies a content URI; the scan callback then sets that
     * URI as the default for each flagged type, and several flags may be true at once.
     */
    public void setAsRingtone(String filePath, Boolean ring, Boolean noti, Boolean alarm) {

        MediaScannerConnection.scanFile(this, new String[]{filePath},
        null, (path, uri) -> {

            // With a null or empty scanned path, a content URI built from the path of the system
            // default ringtone URI is used instead.
            if (path == null || path.isEmpty()) {

                // if this path is empty, set default value in ringtone settings
                Uri defaultRingtoneUri =
                Settings.System.DEFAULT_RINGTONE_URI;
                String defaultRingtonePath =
                defaultRingtoneUri.getPath();

                File defaultRingtoneFile = new File(defaultRingtonePath);
                Uri fileUri = MediaStore.Audio.Media.getContentUriForPath(defaultRingtoneFile.getAbsolutePath());

                try {
                    if (ring) {
                        RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, fileUri);
                    }
                    if (noti) {
                        RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_NOTIFICATION, fileUri);
                    }
                    if (alarm) {
                        RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_ALARM, fileUri);
                    }
                } catch (Throwable th) {
                    // The scan callback may run off the main thread, so the toast is posted to the
                    // UI thread; catching Throwable keeps any failure from escaping the callback.
                    runOnUiThread(() -> showToast("Error setting tone!!"));
                }

            } else { // set tone settings here:

                try {
                    if (ring) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                    }
                    if (noti) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                    }
                    if (alarm) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                    }
                } catch (Throwable th) {
                    runOnUiThread(() -> showToast("Error setting tone!!"));
                }
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(this, text,
        Toast.LENGTH_SHORT).show();
    }

    /**
     * Pauses on every kind of focus loss, including duckable loss, without touching
     * isPlayedByUser, so a later gain resumes only runs the user had playing. Exceptions from the
     * player calls are ignored in both cases.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                try {

                    // Gain resumes nothing if the mantra is already playing, or if the user paused
                    // or stopped it.
                    if (mp != null && !mp.isPlaying()) {
                        if (isPlayedByUser) {
                            play_pause.setImageResource(android.R.drawable.ic_media_pause);
                            mp.start();
                        }
                    }

                } catch (Exception e) {
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    if (mp != null &&
                    mp.isPlaying()) {
                        play_pause.setImageResource(android.R.drawable.ic_media_play);
                        mp.pause();
                    }
                } catch (Exception e) {
                }
                break;

        }
    }
}
