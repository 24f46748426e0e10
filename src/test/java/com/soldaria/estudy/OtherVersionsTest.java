/*
 * Runs the login, office notice and receipt detail pages under Robolectric against the HTTP
 * servers from StandIns, checking what each page shows and what the server then reports. Accounts
 * are made by direct POSTs through post, and signIn stores the session in the same "userInfo"
 * preferences the pages read. serverPage and serverRow read server state back, while waitFor idles
 * the main looper so that answers from OkHttp threads reach the pages. Each test uses its own
 * phone number, so accounts and notice lists do not mix between tests.
 */
package com.soldaria.estudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.activity.HomeActivity;
import com.soldaria.estudy.student.Login.LoginActivity;
import com.soldaria.estudy.student.Login.RegisterActivity;
import com.soldaria.estudy.student.view.EnhanceTabLayout;
import com.soldaria.estudy.teacher.activity.TMessageDetailActivity;
import com.soldaria.estudy.teacher.activity.TMessageOffceActivity;
import com.soldaria.estudy.teacher.activity.TMessageReceiptDetailsActivity;
import com.soldaria.estudy.teacher.entity.MessageOffceBean;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandIns;

/**
 * The student login, the teacher's office notices and the receipt details, on the campus
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    /**
     * The roleType sent when registering and logging in teacher accounts.
     */
    private static final String TEACHER = "21579";

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Before
    public void permissions() {
        // Granted before every test, so permission checks such as PermissionUtils.hasPermission
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
    }

    /**
     * Logs a teacher in through the login page, first with a wrong password and then the right
     * one. It then registers and logs in a student using the pages alone.
     */
    @Test
    public void studentLoginReachesHomeAsEachRole() throws Exception {
        // a teacher: a wrong password is refused, the right one opens HomeActivity
        post(RegisterActivity.userRegister, "userCode", "13600000017", "passWord", "abc123", "userName", "新老师", "roleType", TEACHER);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EnhanceTabLayout tabs = login.findViewById(R.id.tablayout);
        // Tab 1 is used for the teacher account here; tab 0 is used later for the student.
        tabs.setTanSelect(1);
        type(login, "13600000017", "wrong1");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not start any page.
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, "13600000017", "abc123");
        waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login stores the account's roleType, here the teacher value.
        assertEquals(TEACHER, new SharedPrenfenceUtil(login).getStringValue("roleType", ""));

        // a student registers, the login re-reads the account, and the student tab logs it in
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_register).getVisibility());
        again.findViewById(R.id.tv_register).performClick();
        // The register link starts RegisterActivity for a result, and its intent is reused to
        // build that activity.
        Intent toRegister = shadowOf(again).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13700000009");
        ((EditText) register.findViewById(R.id.et_password)).setText("pass99");
        ((EditText) register.findViewById(R.id.et_name)).setText("新同学");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> register.isFinishing());
        // The register page's result code is handed back to the login page by hand.
        shadowOf(again).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
        EnhanceTabLayout studentTabs = again.findViewById(R.id.tablayout);
        studentTabs.setTanSelect(0);
        type(again, "13700000009", "pass99");
        waitFor(() -> again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(again);
        // The student login stores roleType "26946" and the name given at registration.
        assertEquals("26946", sp.getStringValue("roleType", ""));
        assertEquals("新同学", sp.getStringValue("userName", ""));
    }

    /**
     * Loads two pages of notices and shows that a failed pull leaves its page for the next pull.
     * It then opens the notice with id "1", marks it read and sends its receipt.
     */
    @Test
    public void officeNoticesLoadPagesMarkReadAndTakeTheReceipt() throws Exception {
        signIn("13600000018");
        // Both pages are read straight from the server first, so the expected titles and counts
        // are known before the page loads.
        JSONArray first = serverPage(1), second = serverPage(2);
        ActivityController<TMessageOffceActivity> controller = Robolectric.buildActivity(TMessageOffceActivity.class).setup();
        TMessageOffceActivity offce = controller.get();
        ListView list = offce.findViewById(R.id.list_view);
        // The first page fills the list, and no header rows are counted.
        waitFor(() -> list.getCount() == first.length());
        // each page is put on top of the rows shown, in reverse
        assertEquals(first.getJSONObject(0).getString("notice_title"), title(list, first.length() - 1));

        // a pull the server fails does not skip its page: the next pull loads it
        StandIns.campus.failNext("httpGetSchoolNoticeList");
        pullDown(offce.findViewById(R.id.pull_view));
        waitFor(() -> "服务器错误！".equals(ShadowToast.getTextOfLatestToast()));
        // PullToRefreshLayout ignores touches while busy and clears busy 800 ms after
        // refreshFinish; idling that long lets the second pull through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        pullDown(offce.findViewById(R.id.pull_view));
        // The next pull adds page 2's rows, the page that the failed pull asked for.
        waitFor(() -> list.getCount() == first.length() + second.length());
        // The last row of page 2 ends up at the top of the list.
        assertEquals(second.getJSONObject(second.length() - 1).getString("notice_title"), title(list, 0));
        int position = 0; // the seeded notice that asks for a receipt
        while (!"1".equals(((MessageOffceBean.RequestBodyBean) list.getItemAtPosition(position)).getId())) position++;
        assertEquals("未回执", row(list, position, R.id.tv_receipt));
        assertEquals(View.VISIBLE, rowView(list, position).findViewById(R.id.v_unread).getVisibility());

        // Clicking the row hides its unread mark at once and opens the detail page for a result,
        // passing receipt "1".
        list.performItemClick(rowView(list, position), position, position);
        assertEquals(View.GONE, rowView(list, position).findViewById(R.id.v_unread).getVisibility());
        Intent toDetail = shadowOf(offce).getNextStartedActivityForResult().intent;
        assertEquals("1", toDetail.getStringExtra("receipt"));
        // The click sets the read flag on the server, which is checked here through the notice
        // list.
        waitFor(() -> "1".equals(serverRow("1").optString("sReadSign")));

        TMessageDetailActivity detail = Robolectric.buildActivity(TMessageDetailActivity.class, toDetail).setup().get();
        assertEquals("校运动会下周五举行，请各班于周三前交回报名回执。", text(detail, R.id.tv_content));
        assertEquals("附件:报名回执单", text(detail, R.id.tv_file));
        detail.findViewById(R.id.btn_receipt).performClick();
        // Waits for the detail page to set RESULT_RECEIPT; after that the server shows a receipt
        // date.
        waitFor(() -> shadowOf(detail).getResultCode() == TMessageDetailActivity.RESULT_RECEIPT);
        assertTrue(!serverRow("1").optString("receipt_date").isEmpty());
        // Handing that result back to the list page flips the row to the receipted text.
        shadowOf(offce).receiveResult(toDetail, TMessageDetailActivity.RESULT_RECEIPT, null);
        assertEquals("已回执", row(list, position, R.id.tv_receipt));
        controller.destroy();
    }

    /**
     * Opens receipt details for annexFile "1" and taps the attachment. It expects the image URL
     * under the server's urlHead to be logged, the image to show, and the image to become
     * INVISIBLE after back.
     */
    @Test
    public void receiptDetailsLoadTheImageTheServerGives() throws Exception {
        signIn("13600000019");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMessageReceiptDetailsActivity.class)
                .putExtra("annexName", "报名回执单").putExtra("annexTime", "2024-05-01 09:00:00")
                .putExtra("annexContent", "请交回").putExtra("annexFile", "1");
        TMessageReceiptDetailsActivity details = Robolectric.buildActivity(TMessageReceiptDetailsActivity.class, intent).setup().get();
        assertEquals("报名回执单", text(details, R.id.annexname));
        details.findViewById(R.id.annexfile).performClick();
        String expected = "loadimage=" + StandIns.campus.urlHead() + "/files/receipt-1.png";
        // The image address is matched through the page's log output under tag "jfy".
        waitFor(() -> ShadowLog.getLogsForTag("jfy").stream().anyMatch(l -> l.msg.equals(expected)));
        waitFor(() -> details.findViewById(R.id.huizhi_image).getVisibility() == View.VISIBLE);
        details.onBackPressed();
        assertEquals(View.INVISIBLE, details.findViewById(R.id.huizhi_image).getVisibility());
    }

    /**
     * Fills in the account and password fields and presses login.
     */
    private static void type(LoginActivity login, String code, String password) {
        ((EditText) login.findViewById(R.id.et_user_code)).setText(code);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Registers a teacher of its own and stores the session as the login does. */
    private static void signIn(String code) throws Exception {
        // Registration and login go straight to the server; only userId and loginSignId from the
        // first row of requestBody are kept.
        post(RegisterActivity.userRegister, "userCode", code, "passWord", "abc123", "userName", "老师" + code, "roleType", TEACHER);
        JSONObject user = new JSONObject(post(StringVlue.userLogin, "userCode", code, "passWord", "abc123", "roleType", TEACHER))
                .getJSONArray("requestBody").getJSONObject(0);
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        sp.putStringValue("userId", user.getString("userId"));
        sp.putStringValue("loginSignId", user.getString("loginSignId"));
        // Committed so that the pages, which open their own SharedPrenfenceUtil on the same store,
        // see the session.
        sp.commit();
    }

    /** The school notice with this id as the signed-in user's list shows it. */
    private static JSONObject serverRow(String id) throws Exception {
        // Walks the pages from 1 until the id appears; an empty page fails the test instead of
        // looping forever.
        for (int page = 1; ; page++) {
            JSONArray rows = serverPage(page);
            for (int i = 0; i < rows.length(); i++) {
                if (id.equals(rows.getJSONObject(i).getString("id"))) return rows.getJSONObject(i);
            }
            assertTrue("notice " + id + " not listed", rows.length() > 0);
        }
    }

    private static JSONArray serverPage(int page) throws Exception {
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        // Requests one page as the signed-in user, using the stored userId and loginSignId, and
        // returns its requestBody array.
        return new JSONObject(post(StringVlue.getSchoolNoticeList, "userId", sp.getStringValue("userId", ""),
                "loginSignId", sp.getStringValue("loginSignId", ""), "pageIndex", String.valueOf(page))).getJSONArray("requestBody");
    }

    /**
     * Posts key/value pairs as a form and blocks on the test thread for the body text; kv must
     * hold an even number of items.
     */
    private static String post(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute().body().string();
    }

    private static void pullDown(View layout) {
        // The gesture is a press at y 100, a move to 150 that is 50 px below the press so the
        // layout can intercept, a move to 400 that sets the pull, and a release there. The pull is
        // (400 − 100) / 2 = 150 px, past the 60 dp trigger whenever that is at most 150 px.
        float[] ys = {100, 150, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // Events are 20 ms apart at x 100 and are dispatched from the layout, so its
            // interception applies.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static View rowView(ListView list, int position) {
        // Builds a fresh view from the adapter rather than using the on-screen child, so it
        // reflects the adapter data as it stands.
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    private static String title(ListView list, int position) {
        return row(list, position, R.id.tv_title);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds: the requests answer on OkHttp's threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s in all; the looper is idled before each check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
