/*
 * Tests the screen that shows one news or education item fetched by id and type, with an audio
 * player or a video view when the item has media. Media URLs point at the test server, so tests
 * first register a duration, and sometimes a preparation delay, with Robolectric's
 * ShadowMediaPlayer, then move time by idling the main looper, which drives playback, the seek bar
 * and the elapsed-time text. A create listener reaches each MediaPlayer made during a test, to
 * switch it to device-like invalid state behavior or to keep its shadow. The video test performs
 * the video view's prepare and size callbacks itself, then follows the full-screen intent into
 * FullVideoActivity.
 */
package com.cyvivia.project.fitsmart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvivia.project.fitsmart.BackendTestCase;
import com.cyvivia.project.fitsmart.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DetailsOfListActivityTest extends BackendTestCase {

    /** Opens the item as its list does and waits for its card. */
    private static DetailsOfListActivity open(int itemId, String type) {
        signIn("09121110014");
        DetailsOfListActivity activity = show(DetailsOfListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsOfListActivity.class)
                        .putExtra("ItemId", itemId).putExtra("type", type));
        // The card turns visible only once the item's reply has been shown, so callers get a
        // loaded screen.
        waitUntil(() -> activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(DetailsOfListActivity activity, int id) {
        // trim drops any surrounding whitespace so assertions compare just the text.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The stand-in serves placeholder files; the shadow player needs each one's length. */
    private static void media(String path, int duration) {
        // The second MediaInfo argument is a preparation delay of 0 ms, so preparing does not wait
        // for looper time to pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.host() + path), new MediaInfo(duration, 0));
    }

    private static int icon(DetailsOfListActivity activity, int id) {
        // Gives the resource id the button's current drawable was made from, which tells the play
        // icon from the pause icon.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTitleDateAndBody() {
        // Item 101 of type Education has no media, so both player layouts stay hidden.
        DetailsOfListActivity activity = open(101, "Education");
        assertEquals("گروه\u200cهای غذایی", text(activity, R.id.txt_title));
        assertEquals("1403/01/20", text(activity, R.id.txt_date));
        assertEquals("شش گروه اصلی غذایی و سهم هر کدام در روز.", text(activity, R.id.txt_details));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAudio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutVideo).getVisibility());
    }

    @Test
    public void audioPlaysAndPausesWithSeekBar() {
        media("/files/post-2.wav", 125000);
        // A 125000 ms duration gives a seek bar max of 125, so the bar counts whole seconds.
        DetailsOfListActivity activity = open(2, "News");
        assertEquals("پادکست خواب خوب", text(activity, R.id.txt_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAudio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutVideo).getVisibility());
        View play = activity.findViewById(R.id.play);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        waitUntil(play::isEnabled);
        assertEquals(125, seekBar.getMax());

        play.performClick();
        assertEquals(R.mipmap.ic_pause, icon(activity, R.id.play));
        // 65.5 s of playback shows 65 whole seconds as 00:01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        assertEquals("00:01:05", text(activity, R.id.textView));

        // Pausing brings back the play icon and freezes progress at 65; ten more seconds of looper
        // time move nothing.
        play.performClick();
        assertEquals(R.mipmap.ic_play, icon(activity, R.id.play));
        assertEquals(65, seekBar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(65, seekBar.getProgress());
        assertEquals(125, seekBar.getMax());
    }

    @Test
    public void audioPreparesWithoutBlockingAndPlaysAgainAfterItsEnd() {
        // a stream that takes 3 s to prepare, on players that act as a device's do in a wrong state
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.host() + "/files/post-2.wav"), new MediaInfo(125000, 3000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        DetailsOfListActivity activity = open(2, "News");
        View play = activity.findViewById(R.id.play);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // While the 3 s preparation runs, play and the seek bar are disabled, and open has already
        // returned.
        assertFalse(play.isEnabled());
        assertFalse(seekBar.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(play.isEnabled() && seekBar.isEnabled());
        assertEquals(125, seekBar.getMax());

        play.performClick();
        // 126 s runs past the 125 s end; the next click starts again from the beginning, so 5.5 s
        // later the progress reads 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(5, seekBar.getProgress());
    }

    @Test
    public void aStreamThatFailsToLoadEndsItsErrorThere() {
        // a stream whose preparation never finishes by itself, on players that act as a device's
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.host() + "/files/post-2.wav"), new MediaInfo(125000, -1));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        DetailsOfListActivity activity = open(2, "News");
        // The first player created while opening is the one this test treats as the audio player.
        ShadowMediaPlayer audio = shadowOf(players.get(0));
        // as on a device, an unhandled error reaches onCompletion with the player still in Error
        MediaPlayer.OnCompletionListener completion = audio.getOnCompletionListener();
        // Wraps the screen's own completion listener so that it runs with the player already in
        // ERROR.
        players.get(0).setOnCompletionListener(mp -> {
            audio.setState(ShadowMediaPlayer.State.ERROR);
            completion.onCompletion(mp);
        });

        // After the error, at most 20 main-thread tasks run and the looper must then be idle, so
        // handling the error leaves no task that keeps rescheduling itself.
        audio.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // After the error, play and the seek bar stay disabled while the item's title is still
        // shown.
        assertFalse(activity.findViewById(R.id.play).isEnabled());
        assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
        assertEquals("پادکست خواب خوب", text(activity, R.id.txt_title));
    }

    @Test
    public void failedOrBrokenReplyStopsTheSpinnerAndSaysSo() {
        signIn("09121110014");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_request);
        // A 500 failure and a 200 success with no data both end with the spinner hidden and
        // error_request shown.
        for (String[] reply : new String[][]{{"500", "{\"success\":false}"}, {"200", "{\"success\":true}"}}) {
            server.failWith("posts", Integer.parseInt(reply[0]), reply[1]);
            DetailsOfListActivity activity = show(DetailsOfListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DetailsOfListActivity.class)
                            .putExtra("ItemId", 2).putExtra("type", "News"));
            waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(failed));
            assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
        }
    }

    @Test
    public void elapsedTimeShowsAsHoursMinutesSeconds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A duration of 400000000 ms leaves room for the last position, 360000000 ms.
        media("/files/post-2.wav", 400000000);
        DetailsOfListActivity activity = open(2, "News");
        // Each position pairs with the text at the same index: 3725000 ms is 3725 s, or 1 h 2 min
        // 5 s, shown as 01:02:05, and 360000000 ms is 100 h, shown as 100:00:00, so hours do not
        // wrap at 24 and are not cut to two digits.
        int[] positions = {0, 59000, 65000, 3725000, 360000000};
        String[] shown = {"00:00:00", "00:00:59", "00:01:05", "01:02:05", "100:00:00"};
        for (int i = 0; i < positions.length; i++) {
            players.get(0).setCurrentPosition(positions[i]);
            // getAudioStats is called directly so the text reflects the position just set, without
            // waiting on the looper.
            activity.getAudioStats();
            assertEquals(shown[i], text(activity, R.id.textView));
        }
    }

    @Test
    public void videoGoesFullScreenAtItsPosition() throws Exception {
        String file = server.host() + "/files/post-3.mp4";
        media("/files/post-3.mp4", 60000);
        DetailsOfListActivity activity = open(3, "News");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAudio).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals(file, video.getVideoURIString());

        // the video view prepares its own player and reports its size: playback starts
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file);
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(player, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(player, 640, 360);
        // 3.5 s of looper time moves the position past 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        // Going full screen passes the file as FilPath and the position as CurrentPosition, which
        // must equal the player's position read right after the click.
        activity.findViewById(R.id.imgFullscreen).performClick();
        int position = player.getCurrentPosition();
        assertTrue(position >= 3000);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(file, full.getStringExtra("FilPath"));
        assertEquals(position, full.getIntExtra("CurrentPosition", -1));

        // Opened with that intent, the full-screen view plays the same URL from the same position
        // and is started.
        FullVideoActivity fullScreen = show(FullVideoActivity.class, full);
        VideoView fullVideo = fullScreen.findViewById(R.id.video);
        assertEquals(file, shadowOf(fullVideo).getVideoURIString());
        assertEquals(position, fullVideo.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(fullVideo).getCurrentVideoState());
    }
}
