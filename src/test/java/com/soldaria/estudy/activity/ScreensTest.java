/*
 * Walks the screens that show lists, the profile tab and password recovery against the campus
 * server, signed in through LiveStreamingActivityTest's signIn and until. Screens are chained as
 * the system would: next builds the activity whose start another requested, and back consumes that
 * start and hands the result to the caller. row and tap wait for list rows filled by server
 * replies, so they run after the list screen is set up. Send screens are filled by compose and
 * sent by send, and the list reload is then checked at row 2.
 */
package com.soldaria.estudy.activity;

import static com.soldaria.estudy.activity.LiveStreamingActivityTest.signIn;
import static com.soldaria.estudy.activity.LiveStreamingActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldaria.estudy.R;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The screens that lists, the profile tab and the login start, against the campus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Role code passed to the login form for teacher accounts.
     */
    private static final String TEACHER = "21579";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs in and keeps the whole profile, as LoginActivity does. */
    static void login(String userCode, String roleType) throws Exception {
        // signIn writes the id keys to the prefs; the profile keys are added here, and each must
        // be in the reply.
        JsonObject user = signIn(userCode, roleType);
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"userCode", "userName", "sex", "school", "schoolManager"}) {
            sp.putStringValue(key, user.get(key).getAsString());
        }
        sp.commit();
    }

    /** Starts the screen that `from` asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only peeks, so back can still consume the same intent later; the class check fails early
        // if a different screen was started.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands `to`'s result back to `from`, which started it. */
    static void back(Activity from, Activity to) {
        // getNextStartedActivity consumes the start, so back must follow next for the same screen,
        // in start order.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** Waits until the row at `position` (message lists count 2 header rows) shows `value` (null: any). */
    private static Map<?, ?> row(Activity a, int position, String key, String value) throws Exception {
        ListView list = list(a);
        // Rows arrive after network replies, so this waits for both the row and a matching value,
        // not only for an adapter.
        until(value, () -> list.getAdapter() != null && list.getAdapter().getCount() > position
                && list.getAdapter().getItem(position) instanceof Map
                && (value == null || value.equals(((Map<?, ?>) list.getAdapter().getItem(position)).get(key))));
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    private static void tap(Activity a, int position, String key, String value) throws Exception {
        row(a, position, key, value);
        // Taps by position with no view, after the row is known to hold the value.
        list(a).performItemClick(null, position, 0);
    }

    /** Taps the list's add button and fills in the send screen it opens. */
    static <T extends Activity> T compose(Activity list, Class<T> type, String title, String content) {
        list.findViewById(R.id.btn_add).performClick();
        T send = next(list, type);
        // The title and content ids are the same on every send screen used here.
        type(send, R.id.et_title, title);
        type(send, R.id.et_content, content);
        return send;
    }

    /** Sends, hands the result to the list, which reloads, and opens the new row's detail. */
    private static <T extends Activity> T sendAndOpen(Activity list, Activity send, String title, Class<T> type) throws Exception {
        send(send);
        back(list, send);
        tap(list, 2, "title", title);
        return next(list, type);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void send(Activity a) throws Exception {
        // A send only counts as done once the screen finishes, which it does after the server
        // replies.
        a.findViewById(R.id.tv_send).performClick();
        until("the send", a::isFinishing);
    }

    @Test
    public void retrievePasswordChecksThePhoneInTheChosenRoleThenOpensStepTwo() throws Exception {
        // No role is chosen here, so the first check uses the default role and the phone is
        // refused.
        RetrievePasswordOneActivity a = Robolectric.setupActivity(RetrievePasswordOneActivity.class);
        type(a, R.id.et_phone, "13900000001");
        a.findViewById(R.id.btn_next).performClick();
        until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        ((RadioButton) a.findViewById(R.id.rb_parent)).setChecked(true);
        a.findViewById(R.id.btn_next).performClick();
        until("step two", a::isFinishing);
        Intent two = shadowOf(a).getNextStartedActivity();
        assertEquals(RetrievePasswordTwoActivity.class.getName(), two.getComponent().getClassName());
        assertEquals("13900000001", two.getStringExtra("strPhone"));
        // The chosen role's code travels to step two along with the phone.
        assertEquals("26946", two.getStringExtra("roleType"));
    }

    @Test
    public void profileShowsTheStoredUserAndLeadsToThePasswordChange() throws Exception {
        login("13800000002", TEACHER);
        PersonalInformationActivity a = Robolectric.setupActivity(PersonalInformationActivity.class);
        assertEquals("李强", text(a, R.id.tv_user_name));
        assertEquals("13800000002", text(a, R.id.tv_user_code));
        assertEquals("性别：男", text(a, R.id.tv_sex));
        a.findViewById(R.id.layout_update_password).performClick();
        next(a, UpdatePasswordActivity.class);

        // The help screen shows the fixed StringVlue.userHelp text.
        assertEquals(StringVlue.userHelp, text(Robolectric.setupActivity(HelpActivity.class), R.id.tv_help));
    }

    @Test
    public void bulletinDetailHandsTheManagersNewBulletinOnToTheList() throws Exception {
        login("13800000001", TEACHER);
        CMMListActivity list = Robolectric.setupActivity(CMMListActivity.class);
        // Any title is accepted here; it only needs the first row after the two headers.
        Map<?, ?> first = row(list, 2, "title", null);
        list(list).performItemClick(null, 2, 0);
        CMMDetailActivity detail = next(list, CMMDetailActivity.class);
        assertEquals("校园公告", text(detail, R.id.tv_head));
        assertEquals(first.get("title"), text(detail, R.id.tv_title));
        assertEquals("发布人：" + first.get("notice_editor"), text(detail, R.id.tv_name));

        // The detail screen has its own add button, so the send screen is started from the detail,
        // not the list.
        CMMSendActivity send = compose(detail, CMMSendActivity.class, "体检通知", "周三上午全校体检。");
        send(send);
        // The result goes to the detail, which then finishes and hands its own result to the list
        // so the list reloads.
        back(detail, send);
        detail.finish();
        back(list, detail);
        // The new bulletin is expected as the first row after the headers.
        row(list, 2, "title", "体检通知");
    }

    @Test
    public void classNoticeIsSentToThePickedClassAndOpensFromTheReloadedList() throws Exception {
        login("13800000001", TEACHER);
        MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
        MessageSendActivity send = compose(list, MessageSendActivity.class, "家长开放日", "周六上午欢迎家长来校听课。");
        // Sending before a class is picked only shows the toast and does not finish the screen.
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择接收班级!", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.tv_receiver).performClick();
        MessageReceiverActivity picker = next(send, MessageReceiverActivity.class);
        // Row 1 is the first class row in this picker.
        tap(picker, 1, "className", "七年级2班");
        back(send, picker);
        assertEquals("七年级2班", text(send, R.id.tv_receiver));

        MessageDetailActivity detail = sendAndOpen(list, send, "家长开放日", MessageDetailActivity.class);
        assertEquals("班级通知", text(detail, R.id.tv_head));
        assertEquals("发布人：王芳", text(detail, R.id.tv_name));
        assertEquals("周六上午欢迎家长来校听课。", text(detail, R.id.tv_content));
        // Also checks a refresh under the same login, in the way HomeScreenTest checks its
        // refresh.
        HomeScreenTest.refreshRefused(list, "13800000001", TEACHER);
    }

    @Test
    public void councilMeetingCarriesTheHostClassesAndTime() throws Exception {
        login("13800000001", TEACHER);
        SCMListActivity list = Robolectric.setupActivity(SCMListActivity.class);
        SCMSendActivity send = compose(list, SCMSendActivity.class, "期末工作会", "布置期末考试工作。");
        type(send, R.id.et_time, "2030-06-20 15:00:00");

        send.findViewById(R.id.tv_master).performClick();
        SCMMasterActivity master = next(send, SCMMasterActivity.class);
        tap(master, 1, "className", "李强");
        back(send, master);
        assertEquals("李强", text(send, R.id.tv_master));

        send.findViewById(R.id.tv_receiver).performClick();
        SCMReceiverActivity classes = next(send, SCMReceiverActivity.class);
        // Three rows in this picker; rows 1 and 2 are the classes ticked below.
        until("the classes", () -> list(classes).getCount() == 3);
        for (int i = 1; i < 3; i++) {
            // Each checkbox is reached through a row view built from the adapter and is ticked by
            // clicking it.
            list(classes).getAdapter().getView(i, null, list(classes)).findViewById(R.id.checkbox).performClick();
        }
        classes.findViewById(R.id.tv_sure).performClick();
        back(send, classes);
        // The picked class names are joined with commas in the order they were ticked.
        assertEquals("七年级2班,八年级1班", text(send, R.id.tv_receiver));

        SCMDetailActivity detail = sendAndOpen(list, send, "期末工作会", SCMDetailActivity.class);
        assertEquals("校务会议", text(detail, R.id.tv_head));
        assertEquals("主持人：李强", text(detail, R.id.tv_compere));
        assertEquals("2030-06-20 15:00:00", text(detail, R.id.tv_time));
    }
}
