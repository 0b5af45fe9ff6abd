/*
 * Wraps an ExoPlayer PlayerView in a FrameLayout and keeps the player's settings (URIs, volume,
 * start position and the two callbacks) in fields of its own, so they outlive each player
 * instance. createPlayer copies those fields into a new player, and setSources turns every URI
 * into a progressive source queued as one playlist. The playerListener turns ExoPlayer state
 * changes into the prepared and completion callbacks. The focusChangeListener pauses playback
 * whenever audio focus is lost.
 */
package com.cyriro.akvideoview.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Video view over an ExoPlayer PlayerView. The player is built on the first start/resume (or
 * createPlayer) from the URIs set, which play one after another, and is dropped by releasePlayer;
 * the next start/resume builds it again at the position it had.
 */
public class AKVideoView extends FrameLayout {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final PlayerView playerView;
    private final AudioManager audioManager;
    private SimpleExoPlayer player;
    private Uri[] videoUri = new Uri[0];
    /**
     * Kept here so that a player built later gets the same volume; setVolume writes both this
     * field and any live player.
     */
    private float volume = 1f;
    // Position the next built player starts at.
    private long startPosition = 0L;
    /**
     * Stops the prepared callback from firing again when the player returns to READY after
     * buffering or seeking; setSources resets it for each new source list.
     */
    private boolean prepared = false;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    /**
     * Every loss constant in AudioManager is negative (permanent, transient and can-duck alike),
     * so each one pauses; gains do nothing and never restart playback.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        if (focusChange < 0) pause();
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !prepared) {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared();
            } else if (state == Player.STATE_ENDED) {
                // With the sources queued as one playlist, ENDED is reached after the last video,
                // not after each one.
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        }
    };

    public AKVideoView(Context context) {
        this(context, null);
    }

    public AKVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playerView = new PlayerView(context);
        // Callers draw their own play buttons and take taps on the item around the video.
        playerView.setUseController(false);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri[] uris) {
        videoUri = uris;
        // A new list always starts at zero. If a player exists, it is given the new list at once;
        // otherwise the list waits for createPlayer.
        startPosition = 0L;
        if (player != null) setSources();
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(new Uri[]{uri});
    }

    public Uri[] getVideoUri() {
        return videoUri;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void createPlayer() {
        // Returns quietly when no URIs are set, which is why start and resume check player for
        // null afterwards.
        if (player != null || videoUri.length == 0) return;
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(playerListener);
        player.setVolume(volume);
        playerView.setPlayer(player);
        setSources();
    }

    private void setSources() {
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext()));
        List<MediaSource> sources = new ArrayList<>();
        for (Uri uri : videoUri) sources.add(factory.createMediaSource(MediaItem.fromUri(uri)));
        // Cleared before prepare so that the listener reports readiness again for the new sources.
        prepared = false;
        player.setMediaSources(sources, 0, startPosition);
        player.prepare();
    }

    /** Plays from the current position, or from the beginning once playback has ended. */
    public void start() {
        createPlayer();
        if (player == null) return;
        // Without this seek, play would leave an ended player sitting in ENDED.
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0, 0L);
        play();
    }

    public void resume() {
        createPlayer();
        if (player == null) return;
        play();
    }

    private void play() {
        // After stop() the player is IDLE and must be prepared again; a freshly built player was
        // already prepared by setSources.
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void stop() {
        if (player != null) player.stop();
    }

    public void seekTo(long positionMs) {
        // With no player, the position is kept and applied by the next setSources.
        if (player != null) player.seekTo(positionMs);
        else startPosition = positionMs;
    }

    public void releasePlayer() {
        if (player == null) return;
        // Read while the player is still alive; the next start or resume rebuilds the player at
        // this offset.
        startPosition = player.getCurrentPosition();
        // Detached first so the view never holds a released player.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume);
    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    public void setUseController(boolean useController) {
        playerView.setUseController(useController);
    }

    /** focusGain: an AudioManager.AUDIOFOCUS_GAIN* value. Losing the focus later pauses the video. */
    public void setAudioFocusRequest(int focusGain) {
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, focusGain);
    }

    /** focusChange: the change this stands for (callers pass AudioManager.AUDIOFOCUS_LOSS). */
    public void abandonFocusRequest(int focusChange) {
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
