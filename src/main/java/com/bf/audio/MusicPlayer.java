/*
 * Owns the game's background music and sound effects: two looping MediaPlayer tracks and a
 * SoundPool of effect samples, all gated by a released or loaded state. loadResources builds the
 * players and samples only from the released state and then marks it loaded. playMusic, playSound,
 * stopMusic and stopSounds do nothing unless the state is loaded, and release tears everything
 * down and returns to released. The activity drives this cycle, loading and starting music in
 * onResume and stopping and releasing in onPause, so each resume rebuilds the audio. Which track
 * plays depends on the main scene's selection, read through the activity's static instance.
 */
package com.bf.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.bf.game.BFFAActivity;
import com.bf.game.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MusicPlayer
{
    /**
     * Created eagerly when the class loads; because the constructor also writes this field, the
     * last MusicPlayer constructed becomes the shared instance.
     */
    public static MusicPlayer instance = new MusicPlayer();

    public final String tag = "MuAuPlayer";

    MediaPlayer playerMain;
    MediaPlayer playerAlt;
    
    SoundPool soundpool;
    /**
     * Maps each SoundIds sound constant to the sample id that SoundPool.load returned for it; the
     * map is raw, so lookups cast to Integer.
     */
    HashMap soundIds;

    /**
     * Starts released, so the first loadResources call builds the players; every public method
     * checks it before touching the players or the pool.
     */
    private int state = SoundIds.STATE_RELEASED;
    
    public MusicPlayer()
    {
        instance = this;
    }
    
    public void playMusic()
    {
        // Selection 3 on the main scene picks the alternate track, and any other value, including
        // the base GameScene default of -1, picks the main one. The isPlaying checks keep a second
        // call from restarting a track that is already running.
        if (state == SoundIds.STATE_LOADED)
        {
            if (BFFAActivity.instance.screenWidth < 800)
            {
                if (BFFAActivity.instance.mainGameScene.getSelection() != 3)
                {
                    if (playerMain != null && !playerMain.isPlaying())
                    {
                        playerMain.start();
                        Log.i(tag, "music mu0 started");
                    }
                }
                else
                {
                    if (playerAlt != null && !playerAlt.isPlaying())
                    {
                        playerAlt.start();
                        Log.i(tag, "music mu1 started");
                    }
                }
            }
            else
            {
                if (BFFAActivity.instance.mainGameScene.getSelection() != 3)
                {
                    if (playerMain != null && !playerMain.isPlaying())
                    {
                        playerMain.start();
                        Log.i(tag, "music mu0 started");
                    }
                }
                else
                {
                    if (playerAlt != null && !playerAlt.isPlaying())
                    {
                        playerAlt.start();
                        Log.i(tag, "music mu1 started");
                    }
                }
            }
        }
    }
    
    public void playSound(int id)
    {
        // Needs the loaded state and a pool; id must be a key stored by loadResources, since a
        // missing key yields null and the Integer cast then fails to unbox.
        if (state == SoundIds.STATE_LOADED && soundpool != null)
        {
            AudioManager audioManager = (AudioManager) BFFAActivity.instance.getSystemService(Context.AUDIO_SERVICE);
            float audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Effects follow the music stream's volume as a fraction, for example a current volume
            // of 9 out of a maximum of 15 gives 0.6 on both channels.
            float volumeRatio = volumeCurrent / audioMaxVolume;
            // Priority 1, no loop (0) and normal playback rate (1.0).
            soundpool.play((Integer) soundIds.get(id), volumeRatio, volumeRatio, 1, 0, 1.0f);
        }
    }

    public void stopMusic()
    {
        if (state == SoundIds.STATE_LOADED)
        {
            // Paused and rewound rather than stopped, so the player stays prepared and a later
            // playMusic can start it again without a reload.
            if (playerMain != null && playerMain.isPlaying())
            {
                playerMain.pause();
                playerMain.seekTo(0);
            }
            
            if (playerAlt != null && playerAlt.isPlaying())
            {
                playerAlt.pause();
                playerAlt.seekTo(0);
            }
        }
    }

    public void stopSounds()
    {
        if (state == SoundIds.STATE_LOADED)
        {
            // Walks every stored entry and passes each stored value to the pool's stop call.
            for (Map.Entry<Integer, Integer> entry: (Set<Map.Entry<Integer, Integer>>) soundIds.entrySet())
            {
                soundpool.stop(entry.getValue());
            }
        }
    }

    public void loadResources()
    {
        // Runs only from the released state, so a repeat call while loaded leaves the existing
        // players and pool alone instead of building a second set.
        if (state == SoundIds.STATE_RELEASED)
        {
            // MediaPlayer.create returns a player that is already prepared, so playMusic can call
            // start on it directly; both tracks loop until stopMusic pauses them.
            playerMain = MediaPlayer.create(BFFAActivity.instance, R.raw.mu0);
            playerMain.setLooping(true);
            playerAlt = MediaPlayer.create(BFFAActivity.instance, R.raw.mu1);
            playerAlt.setLooping(true);
            // At most 6 effect streams at once, on the music stream, which is the stream whose
            // volume playSound reads for its ratio.
            soundpool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
            soundIds = new HashMap();
            // SoundPool loads in the background, and each call returns a sample id at once, stored
            // under its SoundIds key; seventeen sounds are registered, SOUND_0 through SOUND_16.
            soundIds.put(SoundIds.SOUND_0, soundpool.load(BFFAActivity.instance, R.raw.au0, 1));
            soundIds.put(SoundIds.SOUND_1, soundpool.load(BFFAActivity.instance, R.raw.au1, 1));
            soundIds.put(SoundIds.SOUND_2, soundpool.load(BFFAActivity.instance, R.raw.au2, 1));
            soundIds.put(SoundIds.SOUND_3, soundpool.load(BFFAActivity.instance, R.raw.au3, 1));
            soundIds.put(SoundIds.SOUND_4, soundpool.load(BFFAActivity.instance, R.raw.au4, 1));
            soundIds.put(SoundIds.SOUND_5, soundpool.load(BFFAActivity.instance, R.raw.au5, 1));
            soundIds.put(SoundIds.SOUND_6, soundpool.load(BFFAActivity.instance, R.raw.au6, 1));
            soundIds.put(SoundIds.SOUND_7, soundpool.load(BFFAActivity.instance, R.raw.au7, 1));
            soundIds.put(SoundIds.SOUND_8, soundpool.load(BFFAActivity.instance, R.raw.au8, 1));
            soundIds.put(SoundIds.SOUND_9, soundpool.load(BFFAActivity.instance, R.raw.au9, 1));
            soundIds.put(SoundIds.SOUND_10, soundpool.load(BFFAActivity.instance, R.raw.au10, 1));
            soundIds.put(SoundIds.SOUND_11, soundpool.load(BFFAActivity.instance, R.raw.au11, 1));
            soundIds.put(SoundIds.SOUND_12, soundpool.load(BFFAActivity.instance, R.raw.au12, 1));
            soundIds.put(SoundIds.SOUND_13, soundpool.load(BFFAActivity.instance, R.raw.au13, 1));
            soundIds.put(SoundIds.SOUND_14, soundpool.load(BFFAActivity.instance, R.raw.au14, 1));
            soundIds.put(SoundIds.SOUND_15, soundpool.load(BFFAActivity.instance, R.raw.au15, 1));
            soundIds.put(SoundIds.SOUND_16, soundpool.load(BFFAActivity.instance, R.raw.au16, 1));

            // Set only after every player has been created and every sample load has been started,
            // so the other methods stay inactive until the whole set exists.
            state = SoundIds.STATE_LOADED;
        }
    }
    

    /**
     * Playback is stopped and the players and pool are released before the references are dropped,
     * and state returns to released so the next loadResources builds everything again.
     */
    public void release()
    {
        if (state == SoundIds.STATE_LOADED)
        {
            stopMusic();
            stopSounds();
            
            playerMain.release();
            playerAlt.release();
            soundpool.release();
            playerMain = null;
            playerAlt = null;
            soundpool = null;
            soundIds.clear();
            soundIds = null;
            
            state = SoundIds.STATE_RELEASED;
        }
    }
}
