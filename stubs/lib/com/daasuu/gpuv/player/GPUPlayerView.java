// Stands in for GPUVideo-android's com.daasuu.gpuv.player.GPUPlayerView: an ExoPlayer PlayerView
// (no controls) showing the player it is given, which it also listens to. No GL renderer runs here:
// the filter set with setGlFilter is kept and the video shows unfiltered.
package com.daasuu.gpuv.player;

import android.content.Context;
import android.util.AttributeSet;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

public class GPUPlayerView extends PlayerView implements Player.Listener {

    private GlFilter glFilter;

    public GPUPlayerView(Context context) {
        this(context, null);
    }

    public GPUPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hides PlayerView's controls; the library's view, a GLSurfaceView, has none.
        setUseController(false);
    }

    public GPUPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        Player old = getPlayer();
        if (old != null) old.removeListener(this);
        setPlayer(player);
        if (player != null) player.addListener(this);
        return this;
    }

    public void setGlFilter(GlFilter filter) {
        glFilter = filter;
    }
}
