/*
 * Plays short sound files at the volume chosen by Mod_Common.SoundLevel. Each file is loaded into
 * a shared SoundPool on first use, and its sound ID is cached by resolved file path. clear
 * releases the pool, and the next play builds a new one.
 */
package galronor.common;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class Mod_SoundPool {
	private static SoundPool mSoundPool = null;
	private static HashMap<String, Integer> mSoundPoolMap = null;

	// 播放指定声音
	public static void play(String file) {
		play(file,true);
	}

	// 播放指定声音
	public static void play(String file, Boolean play) {
		if(Mod_Common.SoundLevel == 0) return;
		file = Mod_Common.getFileName(file);
		// File names are resolved through Mod_Common.getFileName; a null result skips playback.
		if (file == null) return;
		
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<String, Integer>();
		}

		Integer hitOkSfx;

		if (!mSoundPoolMap.containsKey(file)) {
			hitOkSfx = mSoundPool.load(file, 0);
			// A failed load is not cached, so the next call tries to load the file again.
			if (hitOkSfx == 0) {
				Mod_File.WriteLog("加载SoundPool失败->" + file);
				return;
			}
			Mod_File.WriteLog("加载SoundPool成功->" + file);
			mSoundPoolMap.put(file, hitOkSfx);
		} else {
			hitOkSfx = mSoundPoolMap.get(file);
		}

		// With play false the call only preloads the file. Level 1 plays at half volume and level
		// 2 at full volume.
		if (play)
		{
			if(Mod_Common.SoundLevel == 0)
				mSoundPool.play(hitOkSfx, 0, 0, 0, 0, 1);
			else if(Mod_Common.SoundLevel == 1)
				mSoundPool.play(hitOkSfx, 0.5f, 0.5f, 0, 0, 1);
			else if(Mod_Common.SoundLevel == 2)
				mSoundPool.play(hitOkSfx, 1, 1, 0, 0, 1);
		}
		
	}

	public static void clear() {
		if (mSoundPoolMap != null) {
			mSoundPool.release();
			mSoundPool = null;
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}
	}
}
