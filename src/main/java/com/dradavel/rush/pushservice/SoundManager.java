/*
 * Wraps a SoundPool so callers register raw sound resources under integer indexes of their own and
 * later play them by index. initSounds has to run first, because it creates the pool, the index
 * map and the audio service handle that addSound and playSound use.
 */
package com.dradavel.rush.pushservice;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Loads short sounds into a SoundPool under an index of the caller's choosing and plays them.
 */
public class SoundManager {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public void initSounds(Context theContext) {
		mContext = theContext;
		// At most four sounds play at once, all on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundID) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
	}

	public void playSound(int index) {
		// Playback follows the user's music volume, for example a level of 7 out of a maximum of
		// 15 gives about 0.47 on both channels.
		float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The index must have been registered with addSound before, because the map lookup is
		// unboxed to the pool's sound id.
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
	}
}
