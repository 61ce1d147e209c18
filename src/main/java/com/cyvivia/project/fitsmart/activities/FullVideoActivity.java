package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyvivia.project.fitsmart.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plays the video of DetailsOfListActivity full screen, from the position it had reached there.
 * Extras: "FilPath" (the video's address) and "CurrentPosition" (milliseconds).
 */
public class FullVideoActivity extends AppCompatActivity {

    private String filePath = "";
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_video);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filePath = bundle.getString("FilPath");
            currentPosition = bundle.getInt("CurrentPosition");
        }
        Log.e("FilPath", "A" + filePath);
        Log.e("CurrentPosition", "A" + currentPosition);

        VideoView video = findViewById(R.id.video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(filePath));
        // VideoView keeps the seek and the start until the video is prepared.
        video.seekTo(currentPosition);
        video.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
