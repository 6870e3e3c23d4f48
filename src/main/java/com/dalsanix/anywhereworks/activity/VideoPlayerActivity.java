/*
 * Plays one video full screen over a black frame, with a tappable title row at the top left that
 * shows the file name. onCreate builds the whole layout in code, so there is no layout resource.
 * It then checks the URL, attaches the system media controller and starts playback once the video
 * is prepared. Playback errors show a toast, and leaving the screen pauses the video.
 */
package com.dalsanix.anywhereworks.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.CallDialogs;
import app.chat.MediaUrlResolver;
import app.listeners.ActivityClickRouter;

/**
 * Plays a video file full screen with the system media controls. Extras: "video_url" (a link to the
 * app's file store, resolved with its access token) and "file_name" for the title.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView back = new TextView(this);
        // A missing file_name leaves only the arrow, since the null is turned into an empty
        // string.
        back.setText("\u2190 " + (getIntent().getStringExtra("file_name") == null ? "" : getIntent().getStringExtra("file_name")));
        back.setTextColor(Color.WHITE);
        back.setTextSize(16);
        back.setPadding(32, 32, 32, 32);
        back.setOnClickListener(new ActivityClickRouter(this, 16));
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setContentView(root);

        String url = getIntent().getStringExtra("video_url");
        // The return leaves the controller and listeners unset. That is why onPause checks
        // videoView before using it.
        if (url == null || url.isEmpty()) {
            CallDialogs.showToast(this, "Video not available");
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Any link starting with "http" (which includes https) goes through MediaUrlResolver with
        // the AW source. Other strings, such as content or file URIs, are parsed as they are.
        videoView.setVideoURI(Uri.parse(url.startsWith("http") ? MediaUrlResolver.resolve(this, url, MediaUrlResolver.AttachmentSource.AW) : url));
        videoView.setOnPreparedListener(mp -> videoView.start());
        // Returning true marks the error as handled. Then VideoView shows no error dialog of its
        // own, and only the toast appears.
        videoView.setOnErrorListener((mp, what, extra) -> {
            CallDialogs.showToast(this, "Unable to play this video");
            return true;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts playback on resume, so the user continues with the controls.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
