// Stand-in for the Google Media Framework's SimpleVideoPlayer: decodes nothing; a view in the container shows the title and the URL it plays, with play, pause, release and a position.
package com.google.android.libraries.mediaframework.layeredvideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

public class SimpleVideoPlayer {
    private final FrameLayout container;
    private final LinearLayout view;
    private final LinearLayout controls;
    private final ImageView logo;
    private final TextView state;
    private final Button playPause;
    private boolean playing, released;
    private long startedAt;
    private int position;

    public SimpleVideoPlayer(Context context, FrameLayout container, Video video, String title) {
        this.container = container;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        logo = new ImageView(context);
        view.addView(logo);
        view.addView(text(context, title));
        view.addView(text(context, video.getVideoType() + " " + video.getUrl()));
        state = text(context, "");
        view.addView(state);
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        playPause = new Button(context);
        playPause.setOnClickListener(v -> {
            if (playing) pause(); else play();
        });
        controls.addView(playPause);
        view.addView(controls);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        show();
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private void show() {
        state.setText(playing ? "Playing" : "Paused");
        playPause.setText(playing ? "Pause" : "Play");
    }

    public void setLogoImage(Drawable drawable) {
        logo.setImageDrawable(drawable);
    }

    /** Adds a control (such as a route button) beside play/pause. */
    public void addControl(View control) {
        controls.addView(control);
    }

    public void play() {
        if (playing || released) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        show();
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        show();
    }

    /** Milliseconds played so far. */
    public int getCurrentPosition() {
        // Counted from uptime, not from media: paused at 5000 ms and then playing for 2000 ms
        // gives 7000, and it keeps growing past any video length, since nothing is decoded.
        return position + (playing ? (int) (SystemClock.uptimeMillis() - startedAt) : 0);
    }

    public void release() {
        pause();
        released = true;
        container.removeView(view);
    }
}
