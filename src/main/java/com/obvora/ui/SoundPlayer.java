/*
 * Loads five sound clips into a SoundPool that plays at most two streams at once, and plays them
 * at the volume held in PlayerSettings. Each play method reads playSounds and volume at call time,
 * so a settings change applies to the next sound. Nothing plays when sounds are off or the volume
 * is zero. release frees the pool.
 */
package com.obvora.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.obvora.backgammon.R;

public class SoundPlayer {

    private final SoundPool pool;
    private final int startId;
    private final int rollId;
    private final int putId;
    private final int hitId;
    private final int msgId;
    private final Context context;
    private final PlayerSettings settings;

    public SoundPlayer(Context context, PlayerSettings settings) {
        this.context = context;
        this.settings = settings;

        // From Lollipop on, the pool is built with game-usage sonification attributes; older
        // versions use the music stream through the older constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
        } else {
            pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // SoundPool.load returns at once and decodes in the background, so a play issued right
        // after construction may be silent.
        startId = pool.load(this.context, R.raw.start, 1);
        rollId = pool.load(this.context, R.raw.roll, 1);
        putId = pool.load(this.context, R.raw.put, 1);
        hitId = pool.load(this.context, R.raw.hit, 1);
        msgId = pool.load(this.context, R.raw.msg, 1);
    }

    public void playStart() {
        // Plays at the same volume on both channels, with priority 0, no loop and a normal rate of
        // 1.
        if (settings.playSounds && settings.volume > 0) pool.play(startId, settings.volume, settings.volume, 0, 0, 1);
    }

    public void playRoll() {
        if (settings.playSounds && settings.volume > 0) pool.play(rollId, settings.volume, settings.volume, 0, 0, 1);
    }

    public void playPut() {
        if (settings.playSounds && settings.volume > 0) pool.play(putId, settings.volume, settings.volume, 0, 0, 1);
    }

    public void playHit() {
        if (settings.playSounds && settings.volume > 0) pool.play(hitId, settings.volume, settings.volume, 0, 0, 1);
    }

    public void playMsg() {
        if (settings.playSounds && settings.volume > 0) pool.play(msgId, settings.volume, settings.volume, 0, 0, 1);
    }

    /**
     * Plays the same start clip as playStart.
     */
    public void playIntro() {
        if (settings.playSounds && settings.volume > 0) pool.play(startId, settings.volume, settings.volume, 0, 0, 1);
    }

    public void release() {
        pool.release();
    }
}
