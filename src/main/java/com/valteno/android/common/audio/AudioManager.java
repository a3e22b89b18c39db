package com.valteno.android.common.audio;

import android.content.Context;

/**
 * The app's audio support (alert and forecast audio, which FeatureManager's flags allow). It
 * holds the platform's audio service, set up once at app start.
 */
public final class AudioManager {
    private static AudioManager instance;

    private android.media.AudioManager systemAudio;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void init(Context context) {
        systemAudio = (android.media.AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
