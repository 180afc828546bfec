/*
 * Lazily created singleton owning one ToneGenerator on the alarm stream at full volume; each
 * method plays a fixed system tone for a fixed length.
 */
package com.dravavex.smartcharger.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 提醒提示音：lockOn 充满电，lockOff 拔掉电源。用系统音调发声，不需要音频文件。
 */
public class SoundManager {
    private static final int DURATION_MS = 600;
    private static SoundManager instance;
    /**
     * Created together with the instance, so the first getInstance call allocates the tone
     * generator.
     */
    private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * 充满电提示音（两声短促确认音）
     */
    public void lockOn() {
        // startTone returns at once without waiting for the tone to finish.
        tone.startTone(ToneGenerator.TONE_PROP_ACK, DURATION_MS);
    }

    /**
     * 拔掉电源提示音（低沉的否定音）
     */
    public void lockOff() {
        tone.startTone(ToneGenerator.TONE_PROP_NACK, DURATION_MS);
    }
}
