/*
 * Drives CeshiActivity and SelectCallerActivity under Robolectric against a VertoServer started
 * once for the whole class. The tests check calls through server.calls(), toasts, and private
 * fields read by reflection. open builds an activity and can wait until its peer connection client
 * reports canStart. waitFor polls a condition while running the main looper so that queued
 * callbacks are delivered. Tests that need a camera register a front camera first; calls end
 * through the hang-up button or by destroying the activity.
 */
package com.calratra.webrtcdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.calratra.webrtcdemo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import java.util.concurrent.Callable;

import standin.VertoServer;

@RunWith(RobolectricTestRunner.class)
public class WebRtcDemoTest {
    private static VertoServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port, which is then put into the estudy.verto system
        // property.
        server = VertoServer.start(0);
        System.setProperty("estudy.verto", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Starts a call with a front camera and checks that the server holds a call with value "1221"
     * and that a remote video track exists, then hangs up. After hang-up the track is gone and the
     * renderer is hidden. Of the two frames rendered, only the first is counted, and only one
     * toast is shown in all.
     */
    @Test
    public void startCallsRoomAndHangUpEndsTheCall() throws Exception {
        addFrontCamera();
        ActivityController<CeshiActivity> c = open(true);
        WebRtcView view = c.get().findViewById(R.id.webRtcView);
        c.get().findViewById(R.id.button).performClick();
        waitFor(() -> "call started".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(ReflectionHelpers.getField(view, "mRemoteVideoTrack"));
        assertTrue(server.calls().containsValue("1221"));
        SurfaceViewRenderer renderer = (SurfaceViewRenderer) view.getChildAt(0);
        renderer.renderFrame(new VideoRenderer.I420Frame());

        c.get().findViewById(R.id.button2).performClick();
        waitFor(() -> server.calls().isEmpty());
        assertNull(ReflectionHelpers.getField(view, "mRemoteVideoTrack"));
        assertEquals(View.GONE, renderer.getVisibility());
        renderer.renderFrame(new VideoRenderer.I420Frame());
        assertEquals(1, (int) ReflectionHelpers.getField(renderer, "frames"));
        assertEquals(1, ShadowToast.shownToastCount());
        c.pause().stop().destroy();
    }

    /**
     * Destroys the activity while the start is still in progress and expects the server to see the
     * call end.
     */
    @Test
    public void destroyWhileTheCallStartsEndsTheCall() throws Exception {
        addFrontCamera();
        ActivityController<CeshiActivity> c = open(true);
        c.get().findViewById(R.id.button).performClick();
        // the main looper is not run, so the answer waits in its queue and the call is still starting
        for (int i = 0; i < 500 && !server.calls().containsValue("1221"); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.calls().containsValue("1221"));
        c.pause().stop().destroy();
        waitFor(() -> server.calls().isEmpty());
    }

    /**
     * Feeds an audio-only stream straight to the client: the start toast appears at once and no
     * remote video track is kept.
     */
    @Test
    public void remoteStreamWithAudioOnlyStartsTheCallWithoutVideo() throws Exception {
        ActivityController<CeshiActivity> c = open(true);
        WebRtcView view = c.get().findViewById(R.id.webRtcView);
        PeerConnectionFactory factory = new PeerConnectionFactory();
        MediaStream stream = factory.createLocalMediaStream("remote");
        stream.addTrack(factory.createAudioTrack("a0", factory.createAudioSource(new MediaConstraints())));
        PeerConnectionClient client = ReflectionHelpers.getField(view, "peerConnectionClient");
        client.addRemoteStream(stream);
        assertEquals("call started", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(view, "mRemoteVideoTrack"));
        c.pause().stop().destroy();
    }

    /**
     * An activity that has only been created answers a start with error 103. Once logged in but
     * without a camera it answers 101 and the server sees no call. After a front camera is added,
     * a start succeeds.
     */
    @Test
    public void startBeforeLoginGives103AndWithoutCamera101() throws Exception {
        ActivityController<CeshiActivity> early = open(false);
        early.get().findViewById(R.id.button).performClick();
        assertEquals("call failed: 103", ShadowToast.getTextOfLatestToast());
        waitFor(() -> loggedIn(early));
        early.get().findViewById(R.id.button).performClick();
        assertEquals("call failed: 101", ShadowToast.getTextOfLatestToast());
        early.destroy();

        ActivityController<CeshiActivity> c = open(true);
        c.get().findViewById(R.id.button).performClick();
        assertEquals("call failed: 101", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls().isEmpty());
        addFrontCamera();
        c.get().findViewById(R.id.button).performClick();
        waitFor(() -> "call started".equals(ShadowToast.getTextOfLatestToast()));
        c.pause().stop().destroy();
        waitFor(() -> server.calls().isEmpty());
    }

    /**
     * Of three frames, the one before pause and the one after pause are counted; the one after
     * destroy is not.
     */
    @Test
    public void selectCallerRendererIsSetUpAndReleasedWithTheActivity() {
        ActivityController<SelectCallerActivity> c = Robolectric.buildActivity(SelectCallerActivity.class).setup();
        SurfaceViewRenderer renderer = c.get().findViewById(R.id.fullscreen_video_view);
        renderer.renderFrame(new VideoRenderer.I420Frame());
        c.pause();
        renderer.renderFrame(new VideoRenderer.I420Frame());
        c.stop().destroy();
        renderer.renderFrame(new VideoRenderer.I420Frame());
        assertEquals(2, (int) ReflectionHelpers.getField(renderer, "frames"));
    }

    private static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Reports camera id 0 as front facing.
        ShadowCamera.addCameraInfo(0, front);
    }

    private ActivityController<CeshiActivity> open(boolean waitForLogin) throws Exception {
        // created only, the activity's socket has had no chance to log in
        final ActivityController<CeshiActivity> c = waitForLogin
                ? Robolectric.buildActivity(CeshiActivity.class).setup() : Robolectric.buildActivity(CeshiActivity.class).create();
        // With waitForLogin, it returns only once loggedIn holds; otherwise the caller gets an
        // activity that has only run onCreate.
        if (waitForLogin) {
            waitFor(() -> loggedIn(c));
        }
        return c;
    }

    private static boolean loggedIn(ActivityController<CeshiActivity> c) {
        Object client = ReflectionHelpers.getField(c.get().findViewById(R.id.webRtcView), "peerConnectionClient");
        // The client's private canStart field is the sign that login has finished.
        return ReflectionHelpers.getField(client, "canStart");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is a 10 s budget. The condition is checked before each sleep, and the main looper
        // is idled after the sleep so posted results arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
