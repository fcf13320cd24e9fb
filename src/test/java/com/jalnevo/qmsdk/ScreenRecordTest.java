package com.jalnevo.qmsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jalnevo.qmsdk.screenrecorder.AudioBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * Records a call to mp4 as far as Robolectric carries it: its codecs pass data through and never
 * draw the virtual display, so the file holds the call's audio track only.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void callRecordingWritesAnMp4() throws Exception {
        Application app = SdkHost.start();
        addEncoder("enc.avc", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 480),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        addEncoder("enc.aac", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QMCoreApi.initCall(activity, 720, 480, new SurfaceViewRenderer(activity));
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager",
                app.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        File videoDir = new File(Environment.getExternalStorageDirectory(), QMCoreApi.getParentFileName());
        videoDir.mkdirs();

        QMCoreApi.startRecordVideo("call1", Activity.RESULT_OK, projectionGrant());
        AudioBuffer microphone = new AudioBuffer();
        for (int i = 0; i < 50; i++) {
            microphone.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(2, 1, 48000, new byte[480]));
            Thread.sleep(10);
        }
        QMCoreApi.stopRecordVideo();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        File mp4 = new File(videoDir, "video/call1.mp4");
        assertTrue("kept after a clean stop", mp4.exists());
        assertTrue("audio samples written", mp4.length() > 0);
        QMCoreApi.byeAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void addEncoder(String name, MediaFormat format, int[] colorFormats) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(colorFormats).build())
                .build());
    }

    /** What the system's screen-capture consent hands back: a projection token in the result intent. */
    public static Intent projectionGrant() {
        final Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                        new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                            if (method.getName().equals("asBinder")) {
                                return this;
                            }
                            Class<?> r = method.getReturnType();
                            return r == boolean.class ? (Object) Boolean.TRUE : r == int.class ? (Object) 0 : null;
                        });
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
