/*
 * Drives the live-class screen against a scripted classroom server, with a teacher client that
 * sends class lines and reads what the screen sends back. Each test starts from enterClass, which
 * signs a user in, starts the screen with that user's extras and waits until the server lists the
 * user and courseware 501_1 is unzipped. The tests then push video, page, chat, mute, praise, mark
 * and end-of-class lines, and check the views or private fields they change. leave runs afterwards
 * and waits until the user has left the server's list, so the next test starts with the class
 * empty again.
 */
package com.soldaria.estudy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldaria.estudy.R;
import com.soldaria.estudy.bean.PathEntity;
import com.soldaria.estudy.chat.PersonChat;
import com.soldaria.estudy.ijkplayer.widget.media.IjkVideoView;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ClassroomServer;
import standin.StandIns;

/** The live class against the campus and classroom stand-ins, a teacher's client sending its lines. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {
    /**
     * Client on the classroom server's port; expect and leave read the lines it has received.
     */
    private ClassroomServer.Teacher teacher;
    private ActivityController<LiveStreamingActivity> controller;
    private LiveStreamingActivity activity;

    /**
     * The servers are started once per test class, before any activity is built.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void enterClass() throws Exception {
        // A new teacher connection per test, closed again in leave.
        teacher = new ClassroomServer.Teacher(StandIns.classroom.port(), "13800000001", "abc123", "c701");
        // signIn has already written roleType, userId and loginSignId to the prefs before the
        // screen is built.
        JsonObject user = signIn("13900000001", "26946");
        Bundle bundle = new Bundle();
        bundle.putString("userId", user.get("userId").getAsString());
        bundle.putString("loginSignId", user.get("loginSignId").getAsString());
        bundle.putString("userCode", "13900000001");
        bundle.putString("passWord", "abc123");
        bundle.putString("directSeedingType", "1");
        bundle.putString("paramId", "LC301");
        bundle.putString("stateType", "2");
        bundle.putString("classCode", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamingActivity.class).putExtras(bundle);
        controller = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup();
        activity = controller.get();
        // The joined user is the second entry, with id 201, so matching only the start of the list
        // is enough.
        expect("3\t0\t[{\"userId\":\"101\",\"userName\":\"王芳\"},{\"userId\":\"201\"");
        // The screen can only show pages once it has the courseware, so every test waits for the
        // complete flag and the 501_1 entry first.
        until("the courseware unzipped", () -> ReflectionHelpers.<Boolean>getField(activity, "complete")
                && ReflectionHelpers.<Map<?, ?>>getField(activity, "mMapFileType").containsKey("501_1"));
    }

    @After
    public void leave() throws Exception {
        // Some tests destroy the controller themselves; destroying it twice would fail.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        until("the parent out of the class", () -> {
            try {
                // Asks for the user list again on each poll, because the user's departure arrives
                // on the screen's own connection at an unknown time.
                teacher.send("3\t" + teacher.userId);
            } catch (IOException e) {
                // BooleanSupplier cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
            // Waits up to 2000 ms for a reply; a null reply keeps the loop polling.
            String users = teacher.received("3\t0\t", 2000);
            return users != null && !users.contains("\"201\"");
        });
        teacher.close();
    }

    /** Logs in on the campus stand-in as LoginActivity does; the prefs hold the role. */
    static JsonObject signIn(String userCode, String roleType) throws Exception {
        // Posts the login form to StringVlue.userLogin and reads the first element of the
        // requestBody array in the JSON reply.
        Request request = new Request.Builder().url(StringVlue.userLogin).post(new FormBody.Builder()
                .add("userCode", userCode).add("passWord", "abc123").add("roleType", roleType).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject user = new JsonParser().parse(response.body().string()).getAsJsonObject()
                    .getAsJsonArray("requestBody").get(0).getAsJsonObject();
            SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
            // Each of these keys must be present in the reply, or getAsString throws on a null
            // element.
            for (String key : new String[]{"roleType", "userId", "loginSignId"}) {
                sp.putStringValue(key, user.get(key).getAsString());
            }
            sp.commit();
            return user;
        }
    }

    /**
     * Polls about every 20 ms for up to 15 seconds, idling the main looper between checks so that
     * handler messages posted by socket threads get run; fail throws, so the loop never runs past
     * the deadline.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The one-element array lets the lambda hand back the matched line; a timeout of 0 makes each
     * poll return at once.
     */
    private String expect(String prefix) throws InterruptedException {
        String[] got = new String[1];
        until(prefix, () -> (got[0] = teacher.received(prefix, 0)) != null);
        return got[0];
    }

    /**
     * URL-safe with no line breaks, to match how liveClass decodes the screen's own chat with
     * URL_SAFE.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Reads the messages from the chat adapter's items; the first item is the screen's own join
     * message.
     */
    private List<String> chatLines() {
        ListView list = activity.findViewById(R.id.lv_chat_dialog);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(((PersonChat) list.getAdapter().getItem(i)).getChatMessage());
        }
        return lines;
    }

    private void showPage(int page) throws Exception {
        // Page line for courseware 501_1; the page number sits between the two colons.
        teacher.toClass("0", "0$1$501_1:" + page + ":0");
        ImageView image = activity.findViewById(R.id.image);
        // Waits until the ImageView's bitmap was decoded from gushici_<page>.png, not merely until
        // some drawable is set.
        until("page " + page, () -> image.getDrawable() != null && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap())
                .getCreatedFromPath().endsWith("gushici/gushici_" + page + ".png"));
    }

    @Test
    public void liveClass() throws Exception {
        IjkVideoView video = activity.findViewById(R.id.video_view);
        until("the stream playing", video::isPlaying);
        // Also checks that the stream path was built from the class code c701.
        assertEquals("rtmp://127.0.0.1:1935/live/c701", ReflectionHelpers.getField(video, "mPath"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_start).getVisibility());

        showPage(1);
        ImageView image = activity.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(640, image.getDrawable().getIntrinsicWidth());

        EditText message = activity.findViewById(R.id.et_chat_message);
        message.setText("老师好");
        activity.findViewById(R.id.btn_chat_message_send).performClick();
        // The chat goes out as one line; the fifth dollar-separated field holds the Base64 text,
        // followed by a tab.
        String sent = expect("11\t0\t1$1$201$");
        assertEquals("老师好", new String(Base64.decode(sent.split("\\$")[5].split("\t")[0], Base64.URL_SAFE)));
        // Fields after 1$0$ in this chat line: sender 101, a timestamp, the class code and the
        // Base64 text.
        teacher.toClass("0", "1$0$101$1700000000$c701$" + base64("同学们好"));
        until("the teacher's chat", () -> chatLines().size() == 3);
        assertEquals("[我进入了课堂!, 我 : 老师好, 王芳 : 同学们好]", chatLines().toString());

        // 1$3 mutes and 1$2 unmutes; while muted the box is disabled and shows the notice text in
        // place of input.
        teacher.toClass("0", "1$3");
        until("muted", () -> !message.isEnabled());
        assertEquals("您已被禁言!", message.getText().toString());
        teacher.toClass("0", "1$2");
        until("unmuted", message::isEnabled);

        teacher.toClass("4", "201@张伟@1");
        TextView pride = activity.findViewById(R.id.tv_pride);
        until("the praise", () -> "老师点赞了张伟同学!".contentEquals(pride.getText()));
        // The praise text must hide again on its own, so the test waits for GONE with no further
        // input.
        until("the praise hidden", () -> pride.getVisibility() == View.GONE);

        teacher.toClass("0", "3$1");
        until("class over", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前已下课", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Leaving goes through a confirmation dialog, whose positive button finishes the screen
        // and drops the user from the server's list.
        activity.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        expect("3\t0\t[{\"userId\":\"101\",\"userName\":\"王芳\"}]");
    }

    @Test
    public void joinsOnceTheClassServerIsUp() throws Exception {
        // Leaves first and waits until the server lists only the teacher, so the next join is
        // really new.
        controller.pause().stop().destroy();
        expect("3\t0\t[{\"userId\":\"101\",\"userName\":\"王芳\"}]");
        int port = ReflectionHelpers.getStaticField(LiveStreamingActivity.class, "Port");
        // Binding port 0 and closing at once yields a free port where nothing listens, so the
        // connection is refused.
        ServerSocket nobody = new ServerSocket(0);
        nobody.close();
        ReflectionHelpers.setStaticField(LiveStreamingActivity.class, "Port", nobody.getLocalPort());
        try {
            controller = Robolectric.buildActivity(LiveStreamingActivity.class, activity.getIntent()).setup();
            activity = controller.get();
            // Message 5 on viewHandler is the reaction to the refused connection that this test
            // waits for.
            until("the refused connection", () -> activity.viewHandler.hasMessages(5));
        } finally {
            // Restored in finally so that a timeout does not leave the static Port wrong for later
            // tests.
            ReflectionHelpers.setStaticField(LiveStreamingActivity.class, "Port", port);
        }
        // Moves the looper's clock on one second so delayed messages run, which should reconnect
        // on the real port.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expect("3\t0\t[{\"userId\":\"101\",\"userName\":\"王芳\"},{\"userId\":\"201\"");
    }

    @Test
    public void aConnectionMadeAfterLeavingIsNotUsed() throws Exception {
        controller.pause().stop().destroy();
        // The closed socket shows the leave has finished before the late connection is run.
        until("the class left", () -> ReflectionHelpers.<Socket>getField(activity, "socket").isClosed());
        // Runs a connection attempt inline after the leave; the test passes if idling then throws
        // nothing.
        activity.new connectSocket().run(); // started before leaving, connected after it
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamPlaysAgainAfterHome() throws Exception {
        IjkVideoView video = activity.findViewById(R.id.video_view);
        until("the stream playing", video::isPlaying);
        // Goes through stop and restart as pressing Home and coming back would, and expects
        // playback to start again.
        controller.pause().stop();
        controller.restart().resume();
        until("the stream playing again", video::isPlaying);
    }

    @Test
    public void screenOffLeavesTheClass() {
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingClosesTheConnection() throws Exception {
        controller.pause().stop().destroy();
        Socket socket = ReflectionHelpers.getField(activity, "socket");
        until("the connection closed", socket::isClosed);
    }

    private List<PathEntity> strokes(int group) {
        // Stroke groups for the key 501_11; null when there is no entry or fewer groups than the
        // index asks for.
        ArrayList<ArrayList<PathEntity>> paths = ReflectionHelpers.<Map<String, ArrayList<ArrayList<PathEntity>>>>getField(activity, "mMapSavePath").get("501_11");
        return paths == null || paths.size() <= group ? null : paths.get(group);
    }

    /** A teacher's mark on page 0 of courseware 501 in its wire form; x and y travel as (x + 5000) * 10000 + y + 5000. */
    private void mark(String fields) throws IOException {
        // Marks always target page 0 of 501_1 in these tests.
        teacher.toClass("0", "0$2$" + fields + "@501_1:0");
    }

    /**
     * Worked example: xy(100, 60) = 5100 * 10000 + 5060 = 51005060; the long multiply keeps large
     * x from overflowing int.
     */
    private static long xy(int x, int y) {
        return (x + 5000) * 10000L + y + 5000;
    }

    private static String describe(PathEntity p) {
        RectF r = new RectF();
        // Exact bounds (true), so a straight line yields a zero-height box such as 50,30-150,30.
        p.getPath().computeBounds(r, true);
        return p.getType() + " argb(" + p.getColorA() + "," + p.getColorR() + "," + p.getColorG() + "," + p.getColorB() + ") "
                + r.left + "," + r.top + "-" + r.right + "," + r.bottom;
    }

    @Test
    public void marksKeepColourAndPagePosition() throws Exception {
        showPage(0);
        // The screen scales courseware coordinates by 0.5 at this size, so every expected bound is
        // half the sent point.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(activity, "scaleKJ"), 0f);
        // Colours are long literals so they print as positive decimals; 0xFF0000FFL gives
        // argb(255,0,0,255).
        mark("pi:1;sp:" + xy(100, 60) + ";ep:" + xy(300, 60) + ";pw:3;pc:" + 0xFF0000FFL + ";pt:0;s:2;it:0");
        mark("pi:2;sp:" + xy(100, 100) + ";ep:" + xy(200, 160) + ";pw:3;pc:" + 0x8000FF00L + ";pt:0;s:3;it:0");
        // The pencil stroke's points arrive over two lines with it:1, and the it:2 line carries
        // none.
        mark("pi:3;px:" + xy(10, 10) + ";px:" + xy(50, 10) + ";px:" + xy(50, 50) + ";pw:3;pa:0;pc:" + 0xFFFF0000L + ";pt:0;s:1;it:1");
        mark("pi:3;px:" + xy(90, 50) + ";pw:3;pa:0;pc:" + 0xFFFF0000L + ";pt:0;s:1;it:1");
        mark("pi:3;pw:3;pa:0;pc:" + 0xFFFF0000L + ";pt:0;s:1;it:2");
        until("the pencil stroke", () -> strokes(2) != null);
        assertEquals("1 argb(255,0,0,255) 50.0,30.0-150.0,30.0", describe(strokes(0).get(0)));
        assertEquals("2 argb(128,0,255,0) 50.0,50.0-100.0,80.0", describe(strokes(1).get(0)));
        List<String> pencil = new ArrayList<>();
        for (PathEntity p : strokes(2)) pencil.add(describe(p));
        // Points (10,10), (50,10), (50,50), (90,50) scale to 5,5, 25,5, 25,25, 45,25, giving three
        // segments in order.
        assertEquals("[1 argb(255,255,0,0) 5.0,5.0-25.0,5.0, 1 argb(255,255,0,0) 25.0,5.0-25.0,25.0, "
                + "0 argb(255,255,0,0) 25.0,25.0-45.0,25.0]", pencil.toString());
    }

    @Test
    public void undoEraseAndClearMarks() throws Exception {
        showPage(0);
        // Undo with s:7 and erase with s:9 on an empty page must pass without error before any
        // stroke exists.
        mark("pi:0;s:7"); // undo and erase on a page with no strokes yet
        mark("pi:1;s:9");
        for (int id = 1; id <= 3; id++) {
            mark("pi:" + id + ";sp:" + xy(10 * id, 10) + ";ep:" + xy(10 * id, 90) + ";pw:3;pc:" + 0xFF000000L + ";pt:0;s:2;it:0");
        }
        mark("pi:0;s:7");
        // Undo drops the last group only: three groups become two, so group 1 remains and group 2
        // is gone.
        until("undo", () -> strokes(1) != null && strokes(2) == null);
        mark("pi:1;s:9");
        until("erase", () -> strokes(1) == null);
        // Erasing id 1 leaves the stroke with id 2 as the only group.
        assertEquals(2, strokes(0).get(0).getId());
        mark("pi:0;s:8");
        // s:8 clears every page's strokes, leaving the map empty.
        until("clear", () -> ReflectionHelpers.<Map<?, ?>>getField(activity, "mMapSavePath").isEmpty());
    }

    @Test
    public void linesAreHandledInTheOrderTheyCome() throws Exception {
        // Chat and page lines alternate; each one-character text makes the page number 1.
        for (String text : new String[]{"一", "二", "三"}) {
            teacher.toClass("0", "1$0$101$1700000000$c701$" + base64(text));
            teacher.toClass("0", "0$1$501_1:" + text.length() + ":0");
        }
        until("three chats", () -> chatLines().size() == 4);
        // The chats must show in send order even with page lines between them.
        assertEquals("[我进入了课堂!, 王芳 : 一, 王芳 : 二, 王芳 : 三]", chatLines().toString());
    }
}
