/*
 * Plays short sound effects through a SoundPool on the music stream, keyed by ids the caller
 * chooses. loadSfx loads a resource and records the pool's sample id under the caller's id. play
 * looks that id up and scales the volume to the current music stream level, so it needs an id
 * already passed to loadSfx.
 */
package net.zalnetix.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/*
 * 游戏声音播放类
 */
public class CMIDIPlayer {

    /**
     * Maps caller ids to the sample ids that SoundPool.load returns.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    private SoundPool soundPool;
    Context mContext;
    
    public CMIDIPlayer(Context context) {
    	mContext = context;
    	initSounds();
    }
    
    public void initSounds() {
    	// Allows up to 100 streams at once on the music stream; the third argument is the
    	// sample-rate quality.
    	soundPool = new SoundPool(100 , AudioManager.STREAM_MUSIC , 100);
    	soundPoolMap = new HashMap<Integer,Integer>();
    }
    
    public void loadSfx(int resId,int sdid) {
    	// sdid is also passed as the load priority argument.
    	int loadedId = soundPool.load(mContext, resId, sdid);
    	soundPoolMap.put(sdid, loadedId);
    }
    public void play(int sdid){
    	// Loop 0 plays the sound once; SoundPool treats -1 as looping forever.
    	play(sdid,0);
    }
    public void play(int sdid,int loop) {
    	AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    			/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// The stream volume index over its maximum gives SoundPool's 0 to 1 play volume.
    	soundPool.play(soundPoolMap.get(sdid), streamVolume, streamVolume, 1, loop, 1.0f);
    }
    
    public void play(int sdid,int loop,float volume) {
    	AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	// The scale factor multiplies the stream volume as a share of its maximum, e.g. index 10 of
    	// 15 times 0.5 gives 1/3.
    	volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    			/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume;
    	soundPool.play(soundPoolMap.get(sdid), volume, volume, 1, loop, 1.0f);
    }
}
