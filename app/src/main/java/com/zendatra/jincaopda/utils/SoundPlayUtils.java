/*
 * Keeps one shared SoundPool that plays one stream at a time, with the beep loaded. init must run
 * before play, and calling init again replaces the pool.
 */
package com.zendatra.jincaopda.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zendatra.jincaopda.R;

public class SoundPlayUtils {
    private static SoundPool mSoundPool;

    /**
     * 载入提示音，第一个载入的声音 id 为 1
     */
    public static void init(Context context) {
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.load(context, R.raw.beep, 1);
    }

    public static void play(int soundId) {
        mSoundPool.play(soundId, 1, 1, 0, 0, 1);
    }
}
