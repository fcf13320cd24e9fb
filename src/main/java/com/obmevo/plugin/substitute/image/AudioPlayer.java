/*
 * Streams audio from a URL through one Android MediaPlayer held in the public player field. play
 * points it at a new source and prepares it in the background, and the onPrepared callback then
 * starts playback, so play returns before any sound begins. stopIfSameUrl and stopPlaying stop the
 * current track, and release frees the player. A later play builds a new player when the old one
 * was released.
 */
package com.obmevo.plugin.substitute.image;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.obmevo.plugin.substitute.common.L;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public MediaPlayer player;
    private String url;

    /**
     * Exceptions here are only logged, so player can stay null; play rebuilds it in that case.
     */
    public AudioPlayer() {
        try {
            player = new MediaPlayer();
            // 设置播放的频道
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnBufferingUpdateListener(this);
            // 设置prepare()完成监听
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    public void play(String url) {
        try {
            L.e("playUrl");
            this.url = url;
            if (player == null) {
                player = new MediaPlayer();
                // 设置播放的频道
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnBufferingUpdateListener(this);
                // 设置prepare()完成监听
                player.setOnPreparedListener(this);
            }
            // reset returns the player to the idle state from any state, including stopped or
            // already prepared. setDataSource needs that state, so this is what lets one player be
            // reused after stop.
            player.reset();
            player.setDataSource(url);
            // Asynchronous: playback starts in onPrepared, not here, and errors that occur during
            // preparation are not caught by this try.
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IllegalStateException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Matches on the last path segment. With url ".../audio/a.mp3" and videoUrl "x/a.mp3", the
     * segment "a.mp3" is found and playback stops, but the player is kept. A null or empty
     * videoUrl releases the player instead.
     */
    public void stopIfSameUrl(String videoUrl) {
        try {
            if (!TextUtils.isEmpty(videoUrl)) {
                L.e("url=" + url + ";videoUrl=" + videoUrl);
                String[] _temp = videoUrl.split("/");
                if (url != null && url.contains(_temp[_temp.length - 1])) {
                    stopPlaying();
                }
            } else {
                release();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void stopPlaying() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Stops first only if playing, then nulls player so that play knows to build a new instance.
     */
    public void release() {
        if (player != null) {
            stopPlaying();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // 装载完毕回调
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

}
