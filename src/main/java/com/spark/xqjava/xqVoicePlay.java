/*
 * Plays a button click sound at a volume that follows the music stream level. The constructor
 * loads the sound once into a SoundPool; each play call reads the current and maximum music volume
 * and uses their ratio for both channels.
 */
package com.spark.xqjava;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.spark.smart.R;

/**
 * 点击按键声音
 */

@SuppressWarnings("deprecation")
public class xqVoicePlay {
	public Activity mContext;
	public SoundPool pool;
	public int sourceid;	
	public xqVoicePlay(Activity mc){
		
		mContext=mc;
		// The hardware volume keys then adjust the music stream, which play reads its level from.
		mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		pool=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// SoundPool loads asynchronously, so a play made right after construction may not sound.
		sourceid= pool.load(mContext, R.raw.button13, 0);  
	}
	public void play(){
		AudioManager mgrs= (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumns=mgrs.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumns=mgrs.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: a current level of 5 with a maximum of 15 gives about 0.33 for both channels.
		float volumnRatios=audioCurrentVolumns/audioMaxVolumns;
		// Priority 0, no loop, normal rate.
		pool.play(sourceid, volumnRatios, volumnRatios, 0, 0, 1);
    
	}

}
