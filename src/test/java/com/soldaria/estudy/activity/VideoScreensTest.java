/*
 * Opens each video screen through an intent whose extras are given as key/value string pairs,
 * signs in first, and returns the screen only after its player reports that it is playing. Each
 * test then reads the player's private path field to compare the stream URL the screen chose, and
 * checks the other views that screen sets. StandIns.start runs once before all tests of the class.
 */
package com.soldaria.estudy.activity;

import static com.soldaria.estudy.activity.LiveStreamingActivityTest.signIn;
import static com.soldaria.estudy.activity.LiveStreamingActivityTest.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaria.estudy.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** The video screens started by intent: the stream URL is asked for and handed to the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Extras come in pairs, key then value, so ("flag", "2", "paramId", "LC301") puts flag=2 and
     * paramId=LC301 in the bundle; an odd count throws at extras[i + 1].
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
        signIn("13900000001", "26946");
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
        // setup takes the activity through create, start and resume before the player view is
        // looked up.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        VideoView video = activity.findViewById(R.id.surface_view);
        // The caller gets the activity only once this player reports playing, so every check below
        // sees a started stream.
        until("the stream playing", video::isPlaying);
        return activity;
    }

    @Test
    public void famousTeacherPlaysTheLessonStream() throws Exception {
        FamousTeacherActivity activity = open(FamousTeacherActivity.class,
                "flag", "2", "lecturerName", "王芳", "directSeedingType", "1", "paramId", "LC301");
        // path is read by reflection from the player view; the meeting test reads it the same way.
        assertEquals("rtmp://127.0.0.1:1935/live/c701", ReflectionHelpers.getField(activity.findViewById(R.id.surface_view), "path"));
        assertEquals(View.GONE, activity.findViewById(R.id.frame).getVisibility());
        assertEquals("授课老师 : \n王芳", ((TextView) activity.findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void videoViewPlaysTheMeetingStream() throws Exception {
        VideoViewActivity activity = open(VideoViewActivity.class, "directSeedingType", "6", "paramId", "13");
        assertEquals("rtmp://127.0.0.1:1935/live/meeting13", ReflectionHelpers.getField(activity.findViewById(R.id.surface_view), "path"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
