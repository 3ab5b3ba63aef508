/*
 * Streams a fixed list of remote audio tracks through one shared MediaPlayer. It shows their
 * titles in a list and drives play/pause, next and previous buttons, a seek bar and an
 * elapsed-time label. onCreate binds the views, fills the track list, installs the listeners and
 * then starts a background thread that copies the player position to the seek bar each second; the
 * seek bar listener in turn renders that position as text through update. Tracks change either
 * through playSong, which resets and reuses the player, or through a list click, which releases
 * and replaces it; both prepare asynchronously and start playback in the prepared callback.
 * Starting playback, next, previous and list clicks also request an interstitial ad and show it
 * once loaded, and onDestroy releases the player and nulls the field, which ends the polling
 * thread.
 */
package com.ixritix.hmusicpro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity3 extends AppCompatActivity {
    /**
     * onCreate joins these three parts and compares the result with the running package name.
     */
    String packagePrefix = "com.ilissa";
    String packageMiddle = "charki.hm";
    String packageSuffix = "usicpro";

    private TextView Tv_time1;
    /**
     * Last position reported by onProgressChanged, in milliseconds because playSong sets the seek
     * bar maximum to the track duration; it is applied to the player only when the user lifts the
     * finger.
     */
    private int lastProgress;

    private SeekBar seekBar1;
    private ImageButton Play;
    private ImageButton Next;
    private ImageButton Back;
    /**
     * One player per screen, shared by the progress thread and every listener; onItemClick swaps in
     * a new instance, so code reads the field each time rather than keeping its own reference.
     * onDestroy releases it and sets it to null.
     */
    private MediaPlayer mp;
    /**
     * Index into fullsongpath of the track that Next and Back step from; it starts at 0.
     */
    private int currentSongIndex = 0;
    /**
     * Holds only the newest interstitial: each request overwrites it, and every listener reads the
     * field, so an older listener checks and shows the newest ad.
     */
    private InterstitialAd interstitial;
    /**
     * Filled once in onCreate; the adapter, playSong and the navigation handlers all index into
     * it, and list positions match its indexes.
     */
    ArrayList<Song> fullsongpath = new ArrayList<Song>();

    /**
     * Formats milliseconds as [h:]m:ss and writes the result to the time label; hours appear only
     * when nonzero, and minutes are not padded. Example: 3725000 ms gives 1 hour, 125000 ms left,
     * so 2 minutes and 5 seconds, which is shown as "1:2:05"; 65000 ms is shown as "1:05".
     */
    public void update(int milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        int hours = milliseconds / (1000 * 60 * 60);
        int minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        Tv_time1.setText(finalTimerString);
    }

    public void timeControl ( View view) {
        // The countdown length is the seek bar progress times 1000, with one tick per second; each
        // tick hands the remaining milliseconds to update, so the label counts down, and nothing
        // happens on finish.
        CountDownTimer x = new CountDownTimer(seekBar1.getProgress() * 1000, 1000) {
            @Override
            public void onTick(long l) {
                update((int)l);
            }

            @Override
            public void onFinish() {
            }
        };
        x.start();
    }
    /**
     * Polls once a second while mp is non-null and pushes the playback position to the seek bar;
     * the loop ends when onDestroy sets mp to null.
     */
    class ProgressThread extends Thread{
        @Override
        public void run()
        {
            // The field is reread on every pass, so the loop exits once onDestroy nulls it.
            while (mp!= null){
                try{
                    // Any exception from sleep, including an interrupt, is swallowed and the loop
                    // simply polls again.
                    Thread.sleep(1000);
                } catch (Exception ex){}
                // SeekBar must be touched on the UI thread, so the update is posted to the view's
                // message queue instead of being made here.
                seekBar1.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onDestroy may null mp between the post and the
                        // moment this runs.
                        if(mp != null){
                            seekBar1.setProgress(mp.getCurrentPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * reset returns the player to idle so setDataSource is allowed again from any state;
     * prepareAsync returns at once and the player starts when the stream is ready. Failures are
     * only logged, leaving the button icon unchanged, and callers still move currentSongIndex
     * afterwards.
     */
    public void playSong(int songIndex){
        try {
            mp.reset();
            mp.setDataSource(fullsongpath.get(songIndex).Path);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Uses the field rather than the callback argument; for playSong they are the
                    // same object, because playSong reuses the player.
                    mp.start();
                    // Setting the maximum to the duration makes seek bar progress, and so the
                    // values passed to update, milliseconds of playback.
                    seekBar1.setMax(mp.getDuration());
                    Play.setImageResource(R.drawable.btn_pause);
                }
            });
            mp.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        // Deliberately crash when running under a different package name
        if (getPackageName().compareTo(packagePrefix + packageMiddle + packageSuffix) != 0) {
            String nullString = null;
            nullString.getBytes();
        }
        seekBar1 = (SeekBar)findViewById(R.id.seekBar);
        Play = (ImageButton)findViewById(R.id.play);
        Next = (ImageButton)findViewById(R.id.next);
        Back = (ImageButton)findViewById(R.id.buck);
        Tv_time1 = (TextView)findViewById(R.id.time);
        // The player starts with no data source; a track is first loaded by a list click, Next or
        // Back.
        mp = new MediaPlayer();
        AdView mAdView1 = (AdView) findViewById(R.id.unitads1);
        // Loads the banner ad in the layout once, when the screen is created.
        AdRequest adRequest1 = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView1.loadAd(adRequest1);


        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles on the player state: pausing shows the play icon, while starting shows
                // the pause icon and also requests an interstitial.
                if(mp.isPlaying())
                {
                    if(mp != null){
                        mp.pause();
                        Play.setImageResource(R.drawable.btn_play);
                    }
                } else {
                    if(mp != null){
                        mp.start();
                        Play.setImageResource(R.drawable.btn_pause);
                        // A new ad object is built on each start, and its listener shows it as
                        // soon as it finishes loading.
                        interstitial = new InterstitialAd(getApplicationContext());
                        interstitial.setAdUnitId(getString(R.string.unitads2));
                        AdRequest adRequest2 = new AdRequest.Builder().build();
                        interstitial.loadAd(adRequest2);
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                }
                            }
                        });
                    }
                }
            }
        });

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Next wraps around: with 30 tracks, indexes 0 to 28 step up by one, and index 29
                // goes back to 0.
                if(currentSongIndex < (fullsongpath.size() - 1))
                {
                    playSong(currentSongIndex + 1);
                    // The index moves after playSong returns, even when playSong only logged a
                    // failure.
                    currentSongIndex = currentSongIndex + 1;
                }else{
                    playSong(0);
                    currentSongIndex = 0;
                }
                // Every Next click requests an interstitial, whether or not the track change
                // worked.
                interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(getString(R.string.unitads2));
                AdRequest adRequest2 = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest2);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        });

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back wraps the other way: index 0 goes to size minus 1, which is 29 for this
                // list.
                if(currentSongIndex > 0)
                {
                    playSong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                }else{
                    // The index is set after playSong, as in Next.
                    playSong(fullsongpath.size() - 1);
                    currentSongIndex = fullsongpath.size() - 1;
                }
                interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(getString(R.string.unitads2));
                AdRequest adRequest2 = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest2);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        });
        // The insertion order fixes each track's index; each title's number prefix equals its
        // index plus 1.
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/01.%20Saharna%20Ya%20Lail.mp3" , "01. Saharna Ya Lail"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/02.%20Wala%20Baad%20Senin.mp3" , "02. Wala Baad Senin"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/03.%20Aaks%20Elli%20Shayfenha.mp3" , "03. Aaks Elli Shayfenha"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/04.%20Maliket%20El%20Ehsas.mp3" , "04. Maliket El Ehsas"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/05.%20Fall%20El%20Haki.mp3" , "05. Fall El Haki"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/06.%20Motamareda.mp3" , "06. Motamareda"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/07.%20Metlak%20Ma%20Fi.mp3" , "07. Metlak Ma Fi"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/08.%20Omry%20Ebtada.mp3" , "08. Omry Ebtada"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/09.%20Hatsebni.mp3" , "09. Hatsebni"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/10.%20Aghla%20El%20Habayeb.mp3" , "10. Aghla El Habayeb"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/11.%20Hakhaf%20Men%20Eah.mp3" , "11. Hakhaf Men Eah"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/12.%20Alb%20W%20Rouh.mp3" , "12. Alb W Rouh"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/13.%20Mesh%20Aarfa%20Leh.mp3" , "13. Mesh Aarfa Leh"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/14.%20Maktooba%20Leek.mp3" , "14. Maktooba Leek"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/15.%20El%20Hodn.mp3" , "15. El Hodn"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/16.%20Ya%20Rayt.mp3" , "16. Ya Rayt"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/A3esh%203ala%207esak.mp3" , "17. A3esh 3ala 7esak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Aa%20Bali%20Habibi.mp3" , "18. Aa Bali Habibi"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Aayshalak.mp3" , "19. Aayshalak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ad%20Ma%20Basht2lak.mp3" , "20. Ad Ma Basht2lak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Add%20El%20Ayam.mp3" , "21. Add El Ayam"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ah%20Min%20Hawak.mp3" , "22. Ah Min Hawak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Aisha%20Welsalam.mp3" , "23. Aisha Welsalam"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ajmal%20Ihssas.mp3" , "24. Ajmal Ihssas"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ana%20Magnoona.mp3" , "25. Ana Magnoona"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ana%20Nefssi.mp3" , "26. Ana Nefssi"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Awel%20Mara.mp3" , "27. Awel Mara"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Ayami%20Ma3ak.mp3" , "28. Ayami Ma3ak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Baada.mp3" , "29. Baada"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Charki/Elissa-2017/Bastanak.mp3" , "30. Bastanak"));

        // The adapter reads fullsongpath on demand, so the list shows every track added above.
        ListView ls = (ListView)findViewById(R.id.listView);
        ls.setAdapter(new MyCustomAdapter1());
        // Stops and releases the current player and replaces it instead of resetting it.
        // currentSongIndex changes only once the new stream is ready and started, and any
        // exception is logged.
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    mp.stop();
                    mp.release();
                    // The progress thread and the other listeners read the field, so from here on
                    // they all work with the new player.
                    mp = new MediaPlayer();
                    mp.setDataSource(fullsongpath.get(position).Path);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            mp.start();
                            currentSongIndex = position;
                            seekBar1.setMax(mp.getDuration());
                            Play.setImageResource(R.drawable.btn_pause);
                        }
                    });
                    mp.prepareAsync();
                    // The ad is requested only when setDataSource and prepareAsync did not throw,
                    // because an exception jumps straight to the catch.
                    interstitial = new InterstitialAd(getApplicationContext());
                    interstitial.setAdUnitId(getString(R.string.unitads2));
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest2);
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for the thread's once-a-second updates and for user drags, so the
                // label follows either source.
                lastProgress = progress;
                update(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, when the drag ends, rather than on every progress change during the
                // drag.
                mp.seekTo(lastProgress);
            }
        });
        // Started after mp is assigned; with mp null, the loop would exit at once.
        new ProgressThread().start();
    }
    /**
     * Supplies one row per track showing its title; a new row is inflated on every call, and
     * getItem returns null, so clicks rely on the position alone.
     */
    private class MyCustomAdapter1 extends BaseAdapter {
        @Override
        public int getCount() {
            return fullsongpath.size();
        }
        @Override
        public String getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View myView = getLayoutInflater().inflate(R.layout.row, null);
            Song s = fullsongpath.get(position );
            TextView textView = (TextView) myView.findViewById(R.id.textView);
            textView.setText(s.Title);
            return myView;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pauses playback if it is running, finishes the activity and still passes
        // the key on to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mp.isPlaying()) {
                if(mp != null){
                    mp.pause();
                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the player; mp set to null ends the progress thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
        mp = null;
    }
}
