/*
 * Composite view that streams one audio source through a MediaPlayer, with play/pause, ten-second
 * skips, a draggable seek bar, elapsed and total time, and a speed sheet. A source comes from
 * setSongUri, which rebuilds the player and schedules a DispatchRunnable a second later, or
 * FetchRecordingUrlTask fetches one when togglePlayback finds no URI. handlePrepared reads the
 * duration, applies any pending seek and calls play(). A handler runnable then moves the seek bar
 * and broadcasts progress each second. Play, pause, release and completion announce state through
 * local broadcasts, and audio focus changes pause or resume playback.
 */
package com.dalsanix.anywhereworks.customviews;

import app.listeners.ActionClickListener;
import app.listeners.DispatchRunnable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audio.BufferingListener;
import audio.CompletionListener;
import audio.ErrorListener;
import audio.InfoListener;
import app.collab.NoOpClickListener;
import audio.PreparedListener;
import audio.SeekCompleteListener;
import audio.SeekTouchListener;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.service.AudioPlayerService;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.api.InteractionApi;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAudioPlayer extends LinearLayout {
    public static final int NOT_SET;
    /**
     * Registered each time play() requests focus and dropped in releasePlayer(). Transient and
     * permanent loss both pause, and regaining focus calls play(), which requests focus again.
     * Other changes, such as ducking, are ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public final void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    CustomAudioPlayer.this.pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    CustomAudioPlayer.this.pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    CustomAudioPlayer.this.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private AppCompatImageView forwardButton;
    private Context context;
    /**
     * Track length in ms, set in handlePrepared and 0 before that. It sets the seek bar maximum
     * and scales buffer progress and progress broadcasts.
     */
    private int duration;
    /**
     * Null until setSongUri and again after releasePlayer; play, pause, seekBy and the speed
     * options check it before use.
     */
    private MediaPlayer mediaPlayer;
    private String interactionTitle;
    private String interactionType;
    private String interactionId;
    /**
     * Rebuilt for each source in setSongUri. It reposts itself every 1000 ms while the player is
     * playing and stops by not reposting once it is not.
     */
    private Runnable progressRunnable;
    private AppCompatImageView rewindButton;
    private SeekBar seekBar;
    private MobileHelper2 connectivityHelper;
    /**
     * Starts TRUE. play() clears it, and pause(), releasePlayer() and completion set it again.
     */
    private Boolean isPaused = Boolean.TRUE;
    /**
     * Set by setSongUri or setVoicemailUri; while null, togglePlayback fetches a URL instead of
     * building a player.
     */
    private String songUri;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private Handler progressHandler;
    /**
     * Time in ms of the last accepted setSongUri call, first set at construction. Calls within 500
     * ms of it, including one right after the view is created, are dropped.
     */
    private long lastSetSongTime;
    private CallDialogs messageHelper;
    private AppCompatImageView playButton;
    /**
     * True from handlePrepared until resetState or handleError; seeking, the speed sheet and
     * direct play/pause toggling need it.
     */
    private boolean isPrepared;
    /**
     * Raised by handleError so the next prepare seeks to seekPosition; a drag may also seek while
     * it is set. Cleared by handlePrepared, resetState and completion.
     */
    private boolean isSeekPending;
    private BottomSheetDialog speedDialog;
    private LatoTextView speedText;
    private LatoTextView speed1xText;
    private LatoTextView speed15xText;
    private LatoTextView speed2xText;
    private ProgressBar loadingProgressBar;
    /**
     * Latest seek bar progress in ms, updated on every change, whether from a drag or from the
     * progress runnable.
     */
    private int seekPosition;

    static {
        NOT_SET = 0;
    }

    /**
     * All three constructors call initViews, so the controls exist however the view is created.
     */
    public CustomAudioPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public CustomAudioPlayer(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    /**
     * Swaps the spinner and the play button. The button becomes INVISIBLE, not GONE, so it keeps
     * its layout space, and togglePlayback ignores taps while it is not VISIBLE.
     */
    public final void setLoading(boolean isLoading) {
        this.loadingProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        this.playButton.setVisibility(isLoading ? INVISIBLE : View.VISIBLE);
    }

    /**
     * Type and id select the recording that FetchRecordingUrlTask requests; the title goes out
     * with each progress broadcast.
     */
    public final void setInteractionDetails(String type, String id, String title) {
        this.interactionType = type;
        this.interactionId = id;
        this.interactionTitle = title;
    }

    /**
     * Does nothing unless a player exists and is playing, so repeated calls send no extra
     * broadcasts. The progress runnable is not removed; it stops on its next tick because
     * isPlaying is then false.
     */
    public final void pause() {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            if (player.isPlaying()) {
                this.isPaused = Boolean.TRUE;
                sendPlaybackBroadcast(false);
                this.mediaPlayer.pause();
                this.playButton.setImageResource(2131231736);
                // Besides audio_paused, sends action_audio_player with action_play_or_pause set to
                // pause.
                Intent intent = new Intent("action_audio_player");
                intent.putExtra("action_play_or_pause", "pause");
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            }
        }
    }

    /**
     * When AudioPlayerService is not running, MobileHelper2.isPlaybackBlocked can stop the call
     * early. Focus is requested before the player null check, and playback starts only if a player
     * exists.
     */
    public final void play() {
        new ChatHelper();
        boolean serviceRunning = ChatHelper.isServiceRunning(context, AudioPlayerService.class.getCanonicalName());

        // Without a running player service, playback only starts when it is not blocked
        if (!serviceRunning) {
            if (MobileHelper2.isPlaybackBlocked(context)) {
                return;
            }
        }

        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            this.isPaused = Boolean.FALSE;
            // The service start intent with action play is sent only when the earlier check found
            // the service not running.
            if (!serviceRunning) {
                Intent intent = new Intent(this.context, AudioPlayerService.class);
                intent.putExtra("action_play_or_pause", "play");
                this.context.startService(intent);
            }
            sendPlaybackBroadcast(true);
            this.mediaPlayer.start();
            this.playButton.setImageResource(2131231720);
            // The handler exists only after setSongUri; posting restarts the per-second progress
            // loop that ends whenever playback stops.
            Handler handler = this.progressHandler;
            if (handler != null) {
                handler.post(this.progressRunnable);
            }
        }
    }

    /**
     * Resets controls and flags, gives up audio focus, then stops, resets and releases the player.
     * The finally block always nulls the player and broadcasts dismiss_notification, even if one
     * of those calls throws, so setSongUri must run again before play() can do anything.
     */
    public final void releasePlayer() {
        resetState();
        ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this.audioFocusListener);
        try {
            if (this.mediaPlayer != null) {
                this.isPaused = Boolean.TRUE;
                sendPlaybackBroadcast(false);
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.mediaPlayer = null;
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("dismiss_notification"));
        }
    }

    /**
     * Synchronized and debounced. An empty URI shows a toast, and a call within 500 ms of the last
     * accepted one is silently dropped. Example: accepted at t=10000, a call at t=10400 is ignored
     * and one at t=10600 proceeds.
     */
    public synchronized void setSongUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            CallDialogs.showToast(this.context, "Song URL can't be empty");
            return;
        }
        if (System.currentTimeMillis() - this.lastSetSongTime > 500) {
            this.lastSetSongTime = System.currentTimeMillis();
            try {
                MediaPlayer player = this.mediaPlayer;
                if (player != null) {
                    // The previous player is released directly, so ongoing playback ends without
                    // the audio_paused broadcast that pause() would send.
                    player.release();
                }
                this.connectivityHelper = new MobileHelper2();
                this.mediaPlayer = new MediaPlayer();
                // Handler() binds to the calling thread's looper, so this method must run on a
                // looper thread such as the UI thread.
                this.progressHandler = new Handler(); // For continuous UI updates
                this.songUri = uri;
                // Listeners and audio attributes go on the new player before its data source is
                // set.
                attachMediaListeners();
                // If this throws IOException, neither the progress runnable nor the delayed
                // dispatch is created; the catch only logs and hides the spinner.
                this.mediaPlayer.setDataSource(uri);
                this.progressRunnable = new Runnable() {
                    public final void run() {
                        MediaPlayer player = CustomAudioPlayer.this.mediaPlayer;
                        // Ends the loop by not reposting once playback stops, so pause and
                        // completion need not remove callbacks.
                        if (player != null && player.isPlaying()) {
                            int currentPosition = CustomAudioPlayer.this.mediaPlayer.getCurrentPosition();
                            if (CustomAudioPlayer.this.duration != currentPosition) {
                                CustomAudioPlayer.this.seekBar.setProgress(currentPosition);
                            }
                            // Reposted before broadcasting so one tick per second continues.
                            // Example: at 65000 ms, listeners receive position 65000 together with
                            // the duration and the title.
                            CustomAudioPlayer.this.progressHandler.postDelayed(this, 1000);
                            CustomAudioPlayer.broadcastProgress(CustomAudioPlayer.this, currentPosition);
                        }
                    }
                };
                // DispatchRunnable receives this view and the code 5 and runs one second later on
                // this thread's looper.
                new Handler().postDelayed(new DispatchRunnable(this, 5), 1000);
            } catch (IOException e) {
                e.getMessage();
                e.printStackTrace();
                setLoading(false);
            }
        }
    }

    /**
     * Stores the URI and title without touching the player. The next togglePlayback, finding a URI
     * but no prepared player, passes it to setSongUri.
     */
    public synchronized void setVoicemailUri(String uri, String title) {
        this.songUri = uri;
        this.interactionTitle = title;
    }

    /**
     * Returns controls to their initial look and clears both readiness flags. Removing callbacks
     * needs the handler, which is null before the first setSongUri.
     */
    private void resetState() {
        this.playButton.setImageResource(2131231736);
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        this.currentTimeText.setText("");
        this.isPrepared = false;
        this.isSeekPending = false;
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacks(this.progressRunnable);
        }
    }

    /**
     * Sends every MediaPlayer callback to a helper object built around this view. Audio attributes
     * must be set before the player is prepared, and this call order ensures that.
     */
    private void attachMediaListeners() {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            player.setOnPreparedListener(new PreparedListener(this));
            player.setOnErrorListener(new ErrorListener(this));
            player.setOnBufferingUpdateListener(new BufferingListener(this));
            player.setOnInfoListener(new InfoListener(this));
            player.setOnSeekCompleteListener(new SeekCompleteListener(this));
            player.setOnCompletionListener(new CompletionListener(this));
        }
    }

    /**
     * Inflates the player layout, finds the controls by resource ID and wires their listeners. It
     * also records the construction time as lastSetSongTime and builds the speed bottom sheet,
     * whose three options call setPlaybackSpeed.
     */
    private void initViews(Context context) {
        this.context = context;
        this.lastSetSongTime = System.currentTimeMillis();
        View playerView = View.inflate(this.context, 2131558550, null);
        this.playButton = (AppCompatImageView) playerView.findViewById(2131363130);
        this.seekBar = (SeekBar) playerView.findViewById(2131363326);
        this.currentTimeText = (TextView) playerView.findViewById(2131362498);
        this.totalTimeText = (TextView) playerView.findViewById(2131363417);
        this.rewindButton = (AppCompatImageView) playerView.findViewById(2131362195);
        this.forwardButton = (AppCompatImageView) playerView.findViewById(2131362657);
        this.loadingProgressBar = (ProgressBar) playerView.findViewById(2131363165);
        this.speedText = (LatoTextView) playerView.findViewById(2131363416);
        this.seekBar.setProgress(0);
        this.messageHelper = new CallDialogs();
        this.speedDialog = new BottomSheetDialog(this.context);
        this.speedDialog.setContentView(2131558722);
        this.speedDialog.setCanceledOnTouchOutside(true);
        this.speed1xText = (LatoTextView) this.speedDialog.findViewById(2131363424);
        this.speed15xText = (LatoTextView) this.speedDialog.findViewById(2131363425);
        this.speed2xText = (LatoTextView) this.speedDialog.findViewById(2131363426);
        addView(playerView);
        // Speed control uses PlaybackParams, which needs API 23, so the label is hidden on older
        // versions and each option checks the version again.
        if (Build.VERSION.SDK_INT < 23) {
            this.speedText.setVisibility(GONE);
        }
        this.playButton.setOnClickListener(new ActionClickListener(this, 9));
        // seekBy(FALSE) skips forward and seekBy(TRUE) skips back, ten seconds each, and only for
        // a prepared player.
        this.forwardButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CustomAudioPlayer.this.seekBy(Boolean.FALSE);
            }
        });
        this.rewindButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CustomAudioPlayer.this.seekBy(Boolean.TRUE);
            }
        });
        this.speedText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The sheet opens only for an existing, prepared player; taps before that do
                // nothing.
                if (CustomAudioPlayer.this.mediaPlayer != null && CustomAudioPlayer.this.isPrepared && CustomAudioPlayer.this.speedDialog != null) {
                    CustomAudioPlayer.this.speedDialog.show();
                }
            }
        });
        this.speed1xText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    CustomAudioPlayer.setPlaybackSpeed(CustomAudioPlayer.this, 1.0f, "1x");
                }
            }
        });
        this.speed15xText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    CustomAudioPlayer.setPlaybackSpeed(CustomAudioPlayer.this, 1.5f, "1.5x");
                }
            }
        });
        this.speed2xText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    CustomAudioPlayer.setPlaybackSpeed(CustomAudioPlayer.this, 2.0f, "2x");
                }
            }
        });
        // Setting a click listener makes the spinner clickable, so it takes taps instead of
        // passing them to views beneath it.
        this.loadingProgressBar.setOnClickListener(new NoOpClickListener());
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for both drags and programmatic setProgress, so seekPosition and the elapsed
            // text follow the runnable too. Milliseconds are shown as minutes:seconds; for
            // example, 125000 gives 2:05.
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CustomAudioPlayer.this.seekPosition = progress;
                CustomAudioPlayer.this.currentTimeText.setVisibility(View.VISIBLE);
                CustomAudioPlayer.this.currentTimeText.setText((progress / 60000) + ":" + String.format("%02d", Integer.valueOf((progress / 1000) % 60)));
            }

            // Stops the progress loop during a drag, so the runnable's setProgress calls cannot
            // overwrite seekPosition.
            public final void onStartTrackingTouch(SeekBar seekBar) {
                CustomAudioPlayer.this.progressHandler.removeCallbacks(CustomAudioPlayer.this.progressRunnable);
            }

            // Seeks only on a prepared player or one with a pending seek. If still playing, it
            // then clears queued ticks and posts one, so a single loop resumes.
            public final void onStopTrackingTouch(SeekBar seekBar) {
                if (CustomAudioPlayer.this.mediaPlayer != null && (CustomAudioPlayer.this.isPrepared || CustomAudioPlayer.this.isSeekPending)) {
                    CustomAudioPlayer.this.mediaPlayer.seekTo(CustomAudioPlayer.this.seekPosition);
                }
                if (CustomAudioPlayer.this.mediaPlayer != null && CustomAudioPlayer.this.mediaPlayer.isPlaying()) {
                    CustomAudioPlayer.this.progressHandler.removeCallbacks(CustomAudioPlayer.this.progressRunnable);
                    CustomAudioPlayer.startProgressUpdates(CustomAudioPlayer.this);
                }
            }
        });
        this.seekBar.setOnTouchListener(new SeekTouchListener(this));
    }

    /**
     * Expects a prepared player. It reads the duration, sizes the seek bar and total time, applies
     * any pending seek, marks the player ready, broadcasts audio_prepared and calls play().
     * Example: a duration of 185000 ms shows 3:05.
     */
    public static void handlePrepared(CustomAudioPlayer customAudioPlayer) {
        customAudioPlayer.duration = customAudioPlayer.mediaPlayer.getDuration();
        customAudioPlayer.seekBar.setMax(customAudioPlayer.duration);
        customAudioPlayer.totalTimeText.setText((customAudioPlayer.duration / 60000) + ":" + String.format("%02d", Integer.valueOf((customAudioPlayer.duration / 1000) % 60)));

        // A seek saved after an error is applied before play(), so playback resumes at
        // seekPosition rather than at 0.
        if (customAudioPlayer.isSeekPending) {
            customAudioPlayer.mediaPlayer.seekTo(customAudioPlayer.seekPosition);
            customAudioPlayer.isSeekPending = false;
        }

        customAudioPlayer.isPrepared = true;
        customAudioPlayer.setLoading(false);
        Intent intent = new Intent();
        intent.setAction("audio_prepared");
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(intent);
        customAudioPlayer.play();
    }

    /**
     * Posts the runnable once; it keeps going only while the player plays. Nothing happens before
     * setSongUri creates the handler.
     */
    static void startProgressUpdates(CustomAudioPlayer customAudioPlayer) {
        if (customAudioPlayer.progressHandler != null) {
            customAudioPlayer.progressHandler.post(customAudioPlayer.progressRunnable);
        }
    }

    /**
     * Marks a pending seek and clears isPrepared. The next togglePlayback therefore rebuilds the
     * source through setSongUri, and the prepare that follows resumes at seekPosition.
     */
    public static void handleError(CustomAudioPlayer customAudioPlayer, MediaPlayer mediaPlayer) {
        // reset() returns the player to idle, so it needs a data source again before it can be
        // prepared.
        mediaPlayer.reset();
        customAudioPlayer.isSeekPending = true;
        customAudioPlayer.isPrepared = false; // Reset flag
        customAudioPlayer.playButton.setImageResource(2131231736);
        customAudioPlayer.setLoading(false);
    }

    /**
     * Converts the buffered percentage to ms on the seek bar's scale, dividing first in int
     * arithmetic. Example: a duration of 185000 at 40% gives 1850 * 40 = 74000.
     */
    public static void updateBuffer(CustomAudioPlayer customAudioPlayer, int percent) {
        customAudioPlayer.seekBar.setSecondaryProgress((customAudioPlayer.duration / 100) * percent);
    }

    /**
     * Starts asynchronous preparation only when the network is available; otherwise it returns
     * without changing any state.
     */
    public static void prepareSource(CustomAudioPlayer customAudioPlayer) {
        if (MobileHelper2.isNetworkAvailable(customAudioPlayer.context)) {
            try {
                MediaPlayer player = customAudioPlayer.mediaPlayer;
                if (player != null) {
                    player.prepareAsync();
                }
            } catch (final IllegalStateException e) {
                e.getMessage();
                customAudioPlayer.resetState();
                MediaPlayer player = customAudioPlayer.mediaPlayer;
                if (player != null) {
                    player.reset();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the controls back at the start, marks the player paused and clears any pending seek.
     * The player and isPrepared are kept, so a later togglePlayback calls play() and playback
     * restarts from the beginning.
     */
    public static void onPlaybackCompleted(CustomAudioPlayer customAudioPlayer) {
        try {
            customAudioPlayer.isSeekPending = false;
            customAudioPlayer.isPaused = Boolean.TRUE;
            customAudioPlayer.seekBar.setProgress(0);
            customAudioPlayer.currentTimeText.setText("0:00");
            customAudioPlayer.playButton.setImageResource(2131231736);
            Intent intent = new Intent("dismiss_notification");
            LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the player is neither prepared nor holding a pending seek, as before the
     * first prepare or after resetState.
     */
    public static boolean isIdle(CustomAudioPlayer customAudioPlayer) {
        return !customAudioPlayer.isPrepared && !customAudioPlayer.isSeekPending;
    }

    /**
     * Works only while the play button is VISIBLE, so taps during loading are ignored. A prepared
     * source toggles pause and play. Otherwise, with network, a missing URI is fetched and a known
     * URI is rebuilt behind the spinner; with no network, a toast is shown.
     */
    public static void togglePlayback(CustomAudioPlayer customAudioPlayer) {
        try {
            if (customAudioPlayer.playButton.getVisibility() == View.VISIBLE) {

                if (customAudioPlayer.songUri != null && customAudioPlayer.isPrepared) {
                    MediaPlayer mediaPlayer = customAudioPlayer.mediaPlayer;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        customAudioPlayer.pause();
                        return;
                    } else {
                        customAudioPlayer.play();
                        return;
                    }
                }

                if (customAudioPlayer.connectivityHelper == null) {
                    customAudioPlayer.connectivityHelper = new MobileHelper2();
                }
                Context context = customAudioPlayer.context;

                if (MobileHelper2.isNetworkAvailable(context)) {
                    if (customAudioPlayer.songUri == null) {
                        // With no URI yet, the task fetches one; its onPostExecute then calls
                        // setSongUri.
                        customAudioPlayer.new FetchRecordingUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        // The spinner shows first; handlePrepared, handleError or the IOException
                        // path in setSongUri hides it again.
                        customAudioPlayer.setLoading(true);
                        customAudioPlayer.setSongUri(customAudioPlayer.songUri);
                    }
                } else {
                    if (customAudioPlayer.messageHelper == null) {
                        customAudioPlayer.messageHelper = new CallDialogs();
                    }
                    CallDialogs.showToast(customAudioPlayer.context, "There is no internet connection");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves ten seconds back when rewind is TRUE and forward otherwise, and mirrors the target on
     * the seek bar. Example: at 42000 ms, a rewind seeks to 32000 and a forward skip to 52000.
     */
    public final void seekBy(Boolean rewind) {
        if (!this.isPrepared) {
            return;
        }
        MediaPlayer player = this.mediaPlayer;
        if (player != null && rewind.booleanValue()) {
            int currentPosition = this.mediaPlayer.getCurrentPosition() - 10000;
            this.mediaPlayer.seekTo(currentPosition);
            this.seekBar.setProgress(currentPosition);
        } else if (player != null && !rewind.booleanValue()) {
            int currentPosition = this.mediaPlayer.getCurrentPosition() + 10000;
            this.mediaPlayer.seekTo(currentPosition);
            this.seekBar.setProgress(currentPosition);
        }
    }

    /**
     * Changes only the speed field of the player's current PlaybackParams and updates the label.
     * When isPaused is set, it then calls pause(), which acts only if the player is now playing.
     * The sheet is dismissed even when there is no player.
     */
    static void setPlaybackSpeed(CustomAudioPlayer customAudioPlayer, float speed, String label) {
        if (customAudioPlayer.mediaPlayer != null) {
            customAudioPlayer.speedText.setText(label);
            MediaPlayer mediaPlayer = customAudioPlayer.mediaPlayer;
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            if (customAudioPlayer.isPaused) {
                customAudioPlayer.pause();
            }
        }
        customAudioPlayer.speedDialog.dismiss();
    }

    /**
     * Sends position and duration in ms plus the title under action_progress; the progress
     * runnable calls it once per tick.
     */
    public static void broadcastProgress(CustomAudioPlayer customAudioPlayer, int progress) {
        Intent intent = new Intent("action_progress");
        intent.putExtra("current_audio_position", progress);
        intent.putExtra("total_duration", customAudioPlayer.duration);
        intent.putExtra("interaction_title_name", customAudioPlayer.interactionTitle);
        LocalBroadcastManager.getInstance(customAudioPlayer.context).sendBroadcast(intent);
    }

    /**
     * Broadcasts audio_playing or audio_paused with no extras; play, pause and releasePlayer all
     * use it.
     */
    private void sendPlaybackBroadcast(boolean isPlaying) {
        Intent intent = new Intent();
        intent.setAction(isPlaying ? "audio_playing" : "audio_paused");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Fetches a recording URL for the stored interaction type and id on the thread pool. The auth
     * token and account id are read from preferences when the task is constructed, and default to
     * empty strings. onPreExecute shows the spinner, and onPostExecute either passes the URL to
     * setSongUri or hides the spinner and shows a toast.
     */
    private final class FetchRecordingUrlTask extends AsyncTask<Void, Void, String> {
        String accessToken;
        String accountId;

        FetchRecordingUrlTask() {
            SharedPreferences preferences = new PreferenceStore(CustomAudioPlayer.this.context).getPreferences();
            this.accessToken = preferences.getString("fullAuth_accessToken", "");
            this.accountId = preferences.getString("account_id", "");
        }

        protected final String doInBackground(Void[] voidArr) {
            String recordingUrl = null;
            try {
                InteractionApi interactionApi = new InteractionApi();
                HttpHelper response = InteractionApi.fetchCallRecording(this.accessToken, this.accountId, CustomAudioPlayer.this.interactionType, CustomAudioPlayer.this.interactionId);
                // Only a 200 or 201 response whose JSON has status true and a data field yields a
                // URL. Any other status, a JSON error or an IO failure leaves the result null.
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    if (json.getBoolean("status") && json.has("data")) {
                        recordingUrl = json.getString("data");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return recordingUrl;
        }

        protected final void onPostExecute(String recordingUrl) {
            super.onPostExecute(recordingUrl);
            Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + recordingUrl);
            // onPostExecute runs on the UI thread, which setSongUri needs for the handlers it
            // creates.
            if (recordingUrl != null) {
                Log.d("CustomAudioPlayer", "onPostExecute getCallRecordingUrl: " + recordingUrl);
                CustomAudioPlayer.this.setSongUri(recordingUrl);
                return;
            }
            CustomAudioPlayer.this.setLoading(false);
            CallDialogs.showToast(CustomAudioPlayer.this.context, "Something went wrong");
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            CustomAudioPlayer.this.setLoading(true);
        }
    }
}
