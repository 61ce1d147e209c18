/*
 * Shows the detail screen for a single education or news item that is fetched from a web service
 * and may carry an audio or video clip. onCreate reads the item id and type from the intent and
 * builds the request URL. educationDetails sends an authorised GET, and on success readItemDetails
 * fills the card and picks audio, video or text mode from "edu_type". The audio path drives a
 * MediaPlayer whose seek bar and time label are refreshed once a second by a shared Handler. The
 * video path plays the clip in a VideoView, can hand its position to FullVideoActivity, and
 * resumes from that position on return.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.Keyboard;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.SnackBar;
import com.cyvivia.project.fitsmart.utils.webservice.Const;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailsOfListActivity extends AppCompatActivity {

    /**
     * Id from the "ItemId" extra, appended to the details URL; stays 0 when the activity gets no
     * extras.
     */
    private int itemId;
    /**
     * Either "Education" or "News" chooses the header and endpoint; may become null if the extras
     * lack "type".
     */
    private String type = "";
    private String url = "";
    private TextView txt_title;
    private TextView txt_details;
    private TextView txt_date;
    private ImageView image;
    private ImageView imgFullscreen;
    private AVLoadingIndicatorView avi;
    /**
     * False until the first onResume after onCreate, so only later resumes, such as returning from
     * fullscreen, re-register the video listeners.
     */
    boolean isShouldExecute;
    /**
     * Playback position in milliseconds taken when fullscreen is opened; the video seeks here each
     * time its size is reported.
     */
    private int currentPositionVideo = 0;
    private MediaPlayer mediaPlayerVideo;

    private RelativeLayout layoutAudio;
    private RelativeLayout layoutVideo;
    private MediaPlayer mediaPlayer;
    private ProgressBar progressAudio;
    private SeekBar seekBar;
    private ImageView play;
    private TextView seekBarHint;
    /**
     * Audio position in milliseconds, read at every play/pause tap.
     */
    private int pausedPosition = 0;
    /**
     * Static, so one Handler reference is shared by every instance of this activity;
     * initializeSeekBar replaces it on each call.
     */
    public static Handler mHandler;
    private Runnable mRunnable;
    private VideoView miniVideo;
    /**
     * Media URL from the response, used by the audio or video loader and passed to
     * FullVideoActivity.
     */
    private String file_path = "";
    private ProgressBar progressBar;

    /**
     * Shows the progress spinner while the video buffers and hides it when rendering starts or
     * buffering ends; returning false leaves the event unhandled.
     */
    private final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                progressBar.setVisibility(View.GONE);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                progressBar.setVisibility(View.GONE);
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("currentPositionVideo", "A" + currentPositionVideo);
        // The first resume comes straight after onCreate, when loadVideo has not run yet, so it
        // only arms the flag.
        if (!isShouldExecute) {
            isShouldExecute = true;
        } else {
            // Registers the same listeners loadVideo uses, so a re-prepared video seeks back to
            // currentPositionVideo and plays on.
            miniVideo.setOnInfoListener(onInfoToPlayStateListener);
            miniVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {

                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
                            mediaPlayerVideo = mp;
                            Log.e("currentPositionVideo", "currentPositionVideo");
                            mediaPlayerVideo.seekTo(currentPositionVideo);
                            mediaPlayerVideo.start();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so the onResume that follows this creation skips the listener
        // setup.
        isShouldExecute = false;
        // Locked to portrait before super.onCreate so the screen does not rotate; full-size video
        // is left to FullVideoActivity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // Without extras itemId stays 0 and type stays empty, so neither branch below matches and
        // url stays empty.
        if (bundle != null) {
            itemId = bundle.getInt("ItemId");
            type = bundle.getString("type");

        }
        Log.e("onCreate", "yes");

        // The null check guards against getString returning null when the "type" key is absent.
        // For example type "News" with itemId 7 gives Const.URL_NewsDetails + "7/show".
        if (type != null && type.equals("Education")) {
            AppHeader.getInstance().showHeader(this, R.string.title_activity_education_details, getSupportActionBar());
            url = Const.URL_EducationDetails + itemId + "/show";
        } else if (type != null && type.equals("News")) {
            AppHeader.getInstance().showHeader(this, R.string.text_news, getSupportActionBar());
            url = Const.URL_NewsDetails + itemId + "/show";

        }
        // Views must be bound before the request, because its callbacks write into them.
        initViews();
        educationDetails();
    }

    private void initViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_details = findViewById(R.id.txt_details);
        txt_date = findViewById(R.id.txt_date);
        seekBarHint = findViewById(R.id.textView);
        image = findViewById(R.id.image);
        imgFullscreen = findViewById(R.id.imgFullscreen);
        avi = findViewById(R.id.avi);
        miniVideo = findViewById(R.id.video);
        layoutAudio = findViewById(R.id.layoutAudio);
        layoutVideo = findViewById(R.id.layoutVideo);
        seekBar = findViewById(R.id.seekbar);
        progressAudio = findViewById(R.id.progressAudio);
        play = findViewById(R.id.play);
        progressBar = findViewById(R.id.progressBar);

        // Reads the position from mediaPlayerVideo, which readItemDetails creates and
        // onVideoSizeChanged replaces with the VideoView's own player. The tap therefore depends
        // on a response having been handled.
        imgFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPositionVideo = mediaPlayerVideo.getCurrentPosition();
                startActivity(new Intent(DetailsOfListActivity.this, FullVideoActivity.class)
                        .putExtra("FilPath", file_path)
                        .putExtra("CurrentPosition", currentPositionVideo));

            }
        });

    }

    /**
     * Fetches one item: the card stays invisible and the loading indicator shows until Volley
     * answers on the main thread.
     */
    private void educationDetails() {

        avi.setVisibility(View.VISIBLE);

        Log.e("URL", url);

        findViewById(R.id.cardView).setVisibility(View.INVISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("URL_Education", "A" + response);
                        avi.setVisibility(View.GONE);

                        JSONObject result;
                        try {
                            result = new JSONObject(response);

                            // The server sends "success" as text; "false" carries a message in
                            // "data", "true" carries the item object. Any other value does nothing
                            // but leaves the card hidden.
                            String  status = result.getString("success");
                            if (status.equals("false")) {
                                SnackBar.getInstance().showSnackBar(findViewById(R.id.content), result.getString("data"));
                            } else if (status.equals("true")) {
                                JSONObject object = result.getJSONObject("data");

                                readItemDetails(object);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", "Error: " + error.getMessage());
                // Every error hides the loading indicator and leaves the card invisible.
                avi.setVisibility(View.GONE);
                // Each branch only logs, except the auth failure, which hides the keyboard and
                // shows a wrong-user message instead of the generic error.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Log.e("Error", "TimeoutError  or NoConnectionError:" + error);
                } else if (error instanceof AuthFailureError) {
                    Log.e("Error", "Alex-AuthFailureError:" + error);
                    Keyboard.getInstance().hide(DetailsOfListActivity.this);
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.wrong_user_info));
                    avi.setVisibility(View.GONE);


                } else if (error instanceof ServerError) {
                    Log.e("Error", "ServerError:" + error);

                } else if (error instanceof NetworkError) {
                    Log.e("Error", "NetworkError:" + error);
                } else if (error instanceof ParseError) {
                    Log.e("Error", "ParseError:" + error);
                }
                Log.e("Error", "errorMEssage: " + error);
                if (!(error instanceof AuthFailureError))
                    SnackBar.getInstance().showSnackBar(findViewById(R.id.content), getString(R.string.error_request));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the bearer token from SharedPref; an empty token still
                // sends "Bearer " followed by nothing.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + new SharedPref(DetailsOfListActivity.this).getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // 30-second timeout with zero retries, so a slow server fails once instead of resending
        // the GET.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(postRequest, "postRequest");
    }

    /**
     * Fills the card from the "data" object and sets up the media area; any exception is only
     * printed, leaving whatever was set so far.
     */
    private void readItemDetails(JSONObject object) {
        // Fresh players on every call; mediaPlayerVideo is a placeholder until the VideoView
        // reports its own player.
        mediaPlayer = new MediaPlayer();
        mediaPlayerVideo = new MediaPlayer();
        // Audio is routed to the music stream so the media volume keys control it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            int id = object.optInt("id");
            txt_title.setText(object.optString("title"));


            // Items with "created_at" show that, otherwise "date"; a missing key shows empty text.
            if(object.has("created_at"))
                txt_date.setText(object.optString("created_at"));
            else
                txt_date.setText(object.optString("date"));

            // A JSON null comes back from optString as the text "null", so that string is what is
            // skipped; a missing key yields "" and is still set.
            if (!object.optString("body").equals("null"))
                txt_details.setText(Html.fromHtml(object.optString("body")));

            if (!object.optString("image_url").equals("null"))
                Glide.with(this)
                        .load(object.optString("image_url"))
                        .into(image);
            else
                image.setVisibility(View.GONE);

            file_path = object.optString("file_path");
            String edu_type = object.optString("edu_type");

            // Matched without case; "text" and any unknown type both hide the audio and video
            // areas.
            if (edu_type.equalsIgnoreCase("audio")) {
                loadVoice(file_path);
            } else if (edu_type.equalsIgnoreCase("video")) {
                loadVideo(file_path);
            } else if (edu_type.equalsIgnoreCase("text")) {
                layoutAudio.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
            } else {
                layoutAudio.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the audio position into an "hh:mm:ss" label. For example a 125,400 ms clip at 61,700
     * ms: duration 125 s, remaining 63,700 ms → 63 s, elapsed 125 − 63 = 62 s.
     */
    protected void getAudioStats() {
        // Total play time in seconds
        int duration = mediaPlayer.getDuration() / 1000;

        // Remaining play time in milliseconds
        int currentPosition = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();

        // Elapsed play time in seconds
        currentPosition = duration - currentPosition / 1000;

        // Replaced at once by the formatted text below; only the value matters for the split.
        seekBarHint.setText(currentPosition + " ");

        BigDecimal secs = BigDecimal.valueOf(currentPosition);
        // The divisor uses the scale of secs, which is 0, so ROUND_DOWN gives whole units: 62 s →
        // 0 hours, then 1 minute, leaving 2 seconds.
        BigDecimal hours = secs.divide(new BigDecimal(3600), BigDecimal.ROUND_DOWN);
        secs = secs.subtract(hours.multiply(new BigDecimal(3600)));
        BigDecimal mins = secs.divide(new BigDecimal(60), BigDecimal.ROUND_DOWN);
        secs = secs.subtract(mins.multiply(new BigDecimal(60)));

        int ho = hours.intValue();
        int mi = mins.intValue();
        int se = secs.intValue();

        // Each part is padded to two digits, so 62 s reads "00:01:02"; hours of 100 or more print
        // in full.
        if (ho < 10)
            seekBarHint.setText("0" + ho);
        else
            seekBarHint.setText("" + ho);
        seekBarHint.append(":");

        if (mi < 10)
            seekBarHint.append("0" + mi);
        else
            seekBarHint.append("" + mi);
        seekBarHint.append(":");

        if (se < 10)
            seekBarHint.append("0" + se);
        else
            seekBarHint.append("" + se);
    }

    //give all the number of minutes,seconds and hours in the duration of the song
    public static int[] splitToComponentTimes(BigDecimal biggy) {
        long longVal = biggy.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[]{hours, mins, secs};
    }

    /**
     * Each call makes a new Handler and Runnable and stores them in mHandler and mRunnable. The
     * previous runnable is removed first, so only one updater runs.
     */
    protected void initializeSeekBar() {
        // Update seekBar every second
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        mHandler = new Handler();
        // Max is in seconds, matching the seconds written to progress below and the seconds
        // multiplied back to milliseconds in onProgressChanged.
        seekBar.setMax(mediaPlayer.getDuration() / 1000);

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Updating seek bar block to execute every second
                if (mediaPlayer != null) {
                    Log.e("mediaPlayer", "fill");
                    try {
                        // Milliseconds to whole seconds, for example 61,700 → 61.
                        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        seekBar.setProgress(currentPosition);
                        // Refreshes the time label in the same tick as the bar.
                        getAudioStats();
                    } catch (Exception e) {
                        // getCurrentPosition throws IllegalStateException once the player is
                        // released, for example after back press.
                        if (e instanceof IllegalStateException) {
                            mHandler.removeCallbacks(mRunnable);
                            return;
                        }
                    }
                } else {
                    Log.e("mediaPlayer", "null");
                }

                // The runnable reposts itself every second, whether or not a player exists, until
                // the player throws IllegalStateException above.
                mHandler.postDelayed(mRunnable, 1000);
            }
        };
        // Execute the task after 1 second
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Streams the audio at file_path and wires the play button and seek bar; both stay disabled
     * until preparation finishes.
     */
    private void loadVoice(String file_path) {
        layoutVideo.setVisibility(View.GONE);
        layoutAudio.setVisibility(View.VISIBLE);
        play.setEnabled(false);
        seekBar.setEnabled(false);
        // Tints the buffering bar with the accent color; SRC_IN keeps the drawable's shape and
        // replaces only its color.
        progressAudio.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorBoyAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        try {
            // A bad path or an unsupported scheme throws here; the catches below only print it, so
            // the controls stay disabled.
            mediaPlayer.setDataSource(file_path);
            // prepareAsync() returns at once, so a remote stream buffers without blocking the
            // screen. onPrepared below reads the length once it is ready.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After completion the player keeps its data source and is rewound, so play
                    // starts the audio again from the beginning.
                    progressAudio.setProgress(mp.getCurrentPosition());
                    mediaPlayer.seekTo(0);
                }
            });

            // The percentage, 0 to 100, of the stream already buffered is shown as the secondary
            // progress.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    progressAudio.setSecondaryProgress(i);
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // In seconds, as initializeSeekBar sets it.
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                    seekBar.setEnabled(true);
                    play.setEnabled(true);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Handled here: an unhandled error calls onCompletion in the Error state,
                    // where its seekTo fails again and the two would call each other forever.
                    play.setEnabled(false);
                    seekBar.setEnabled(false);
                    // Null until play has been tapped once, since only initializeSeekBar creates
                    // it.
                    if (mHandler != null)
                        mHandler.removeCallbacks(mRunnable);
                    return true;
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before the branch so a pause records where it stopped and a resume seeks
                // back to the same spot.
                pausedPosition = mediaPlayer.getCurrentPosition();

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setImageResource(R.mipmap.ic_play);
                    // The bar works in seconds, so the millisecond position is divided, for
                    // example 61,700 → 61.
                    seekBar.setProgress(pausedPosition / 1000);
                } else {
                    mediaPlayer.seekTo(pausedPosition);
                    mediaPlayer.start();
                    play.setImageResource(R.mipmap.ic_pause);
                    // Restarts the once-a-second updater; initializeSeekBar drops any earlier
                    // runnable first.
                    initializeSeekBar();
                }
                new Thread().run();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only drags by the user seek; the updater's own setProgress calls pass fromUser
                // false and are ignored here.
                if (mediaPlayer == null || !fromUser) return;

                // Progress is in seconds, so 45 becomes 45,000 ms.
                mediaPlayer.seekTo(progress * 1000);
                // Restarted so the next tick reads the new position a full second later.
                initializeSeekBar();
            }
        });

    }

    /**
     * Shows the video area and starts the VideoView; the VideoView holds the start request until
     * the stream is prepared.
     */
    private void loadVideo(String url_video) {
        layoutVideo.setVisibility(View.VISIBLE);
        layoutAudio.setVisibility(View.GONE);

        miniVideo.setVideoURI(Uri.parse(url_video));
        miniVideo.start();
        // Reshown after the response handler hid it; the info listener then manages progressBar,
        // not this indicator.
        avi.setVisibility(View.VISIBLE);

        MediaController mediaController = new MediaController(this);
        miniVideo.setMediaController(mediaController);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                miniVideo.getLayoutParams();
        //Set the width of the VideoView to fill the screen
        params.width = metrics.widthPixels;

        //Let the height of the VideoView follow the video
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        params.leftMargin = 0;
        miniVideo.setLayoutParams(params);

        // Same listener and seek logic as in onResume, so the first load and later resumes behave
        // alike.
        miniVideo.setOnInfoListener(onInfoToPlayStateListener);
        miniVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {


                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
                        // The size is known only after preparation, so this is where the
                        // VideoView's player is kept for the fullscreen tap. On first load
                        // currentPositionVideo is 0, so playback starts from the beginning.
                        mediaPlayerVideo = mp;
                        Log.e("currentPositionVideo", "currentPositionVideo");
                        mediaPlayerVideo.seekTo(currentPositionVideo);
                        mediaPlayerVideo.start();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending seek-bar runnable so it does not keep posting after the screen closes;
        // when nothing was ever played mHandler may still be null.
        if (mediaPlayer != null && mHandler != null) {

            Handler handler = mHandler;
            handler.removeCallbacks(mRunnable);
            handler.removeCallbacksAndMessages(mRunnable);
        }

    }

    @Override
    public void onBackPressed() {
        // Only a playing player is stopped and released here; a paused one is left for the
        // updater, which stops once the released player throws.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(mRunnable);
        }
        // Closes the screen in both cases instead of calling the default back handling.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
