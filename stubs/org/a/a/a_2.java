/*
 * Stand-in for the call audio routing manager the code names org.a.a.a_2 (an obfuscated outside
 * library no registry serves). Written from its callers in apprtc/CallUtils: a(Context) creates
 * it, a(b) starts routing and reports devices, a(boolean) turns the speakerphone on or off, a()
 * stops and restores the audio state. Routing goes through Android's AudioManager.
 */
package org.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class a_2 {

    /** Audio devices a call can use. */
    public enum a_3 {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE
    }

    /** Told whenever the selected or the available devices change. */
    public interface b {
        void onAudioDeviceChanged(a_3 selected, Set<a_3> available);
    }

    private final Context context;
    private final AudioManager audioManager;
    private b events;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicMute;

    private a_2(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Starts call routing: communication mode, voice-call focus, headset or speakerphone. */
    public void a(b events) {
        this.events = events;
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        a(!audioManager.isWiredHeadsetOn());
    }

    /** Speakerphone on, or off to the wired headset or earpiece, and reports the change. */
    public void a(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        Set<a_3> available = new HashSet<>();
        available.add(a_3.SPEAKER_PHONE);
        if (audioManager.isWiredHeadsetOn()) {
            available.add(a_3.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(a_3.EARPIECE);
        }
        a_3 selected = on ? a_3.SPEAKER_PHONE
                : available.contains(a_3.WIRED_HEADSET) ? a_3.WIRED_HEADSET
                : available.contains(a_3.EARPIECE) ? a_3.EARPIECE : a_3.NONE;
        if (events != null) {
            events.onAudioDeviceChanged(selected, available);
        }
    }

    /** Stops routing and puts back the audio state found at start. */
    public void a() {
        if (events == null) {
            return;
        }
        events = null;
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
    }
}
