/*
 * Drives the login, password reset, password change, update check and sign-out screens under
 * Robolectric against the HTTP servers that StandIns.start() brings up. Most tests register their
 * own phone-number account first, so one test's server-side changes cannot reach another. Helpers
 * build on one another: post sends a form and parses the JSON reply, submit fills and clicks the
 * login form, home waits for LoginActivity to finish and takes the HomeActivity it started, and
 * toast and update wait on Robolectric's latest toast or dialog. Server effects are checked by
 * calling the update endpoint directly with the loginSignId the app stored.
 */
package com.soldaria.estudy.activity;

import static com.soldaria.estudy.activity.LiveStreamingActivityTest.until;
import static com.soldaria.estudy.activity.ScreensTest.next;
import static com.soldaria.estudy.activity.ScreensTest.text;
import static com.soldaria.estudy.activity.ScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.soldaria.estudy.Login.LoginActivity;
import com.soldaria.estudy.R;
import com.soldaria.estudy.service.DownloadService;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Login, forgotten password, update check, logout and password change, on accounts of their own. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * roleType codes sent at registration and login; the first test compares PARENT with the
     * roleType the app stored.
     */
    private static final String TEACHER = "21579", PARENT = "26946";

    /**
     * Runs once before any test of the class, so every request below has a server to answer it.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * kv is read in pairs, name then value, so an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static JSONObject post(String url, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // The call runs synchronously on the test thread and try-with-resources closes the
        // response; any IO or JSON failure is rethrown unchecked so callers need not declare it.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The update check with the signed-in user's stored loginSignId, as the stand-in answers it. */
    private static JSONObject signed(SharedPrenfenceUtil sp) {
        // Absent keys are sent as empty strings. The tests expect requestStatus "success" while
        // the stored sign is current, and loginStatu "1" after the sign-out.
        return post(StringVlue.getAndroidUpadate, "userId", sp.getStringValue("userId", ""), "loginSignId", sp.getStringValue("loginSignId", ""));
    }

    /** A fresh account (password abc123) that no other test uses. */
    static String register(String userCode, String roleType) {
        // userName is "用户" plus the code from index 9 on, so "13700000001" gives "用户01", the name
        // the first test reads back. A code shorter than nine characters makes substring throw.
        // The reply is not checked.
        post(StandIns.campus.urlHead() + "/httpUserRegister?", "userCode", userCode, "passWord", "abc123",
                "userName", "用户" + userCode.substring(9), "roleType", roleType);
        return userCode;
    }

    private static void submit(LoginActivity a, String userCode, String passWord) {
        // Both fields are filled before the click, because the click handler reads them.
        type(a, R.id.et_user_code, userCode);
        type(a, R.id.et_password, passWord);
        a.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in on the screen and opens the home screen it asks for. */
    private static HomeActivity home(LoginActivity a, String userCode, String passWord) throws Exception {
        submit(a, userCode, passWord);
        // The login finishes itself once the server accepts it, so polling isFinishing waits out
        // the network reply before the started intent is read.
        until("the login", a::isFinishing);
        return next(a, HomeActivity.class);
    }

    /** Waits for the toast, then clears it so that the next wait needs a new one. */
    private static void toast(String text) throws Exception {
        // equals on the expected text lets the check run while no toast exists yet and
        // getTextOfLatestToast returns null.
        until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The update dialog on screen, and the service its OK starts. */
    private static Intent update() throws Exception {
        // All three conditions are required, so any other dialog that is shown does not satisfy
        // the wait; the && order keeps each later call from running on a null dialog.
        until("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure_update) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notes text comes from the server's update reply.
        assertEquals("1. 新增课表提醒\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update)).getText().toString());
        dialog.findViewById(R.id.btn_sure_update).performClick();
        // The OK button also dismisses the dialog.
        assertFalse(dialog.isShowing());
        // getNextStartedService consumes the intent, so a second call to update() sees the next
        // start and not this one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenStoresTheProfile() throws Exception {
        String userCode = register("13700000001", PARENT);
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // The register link is hidden on the login screen.
        assertEquals(View.GONE, a.findViewById(R.id.tv_register).getVisibility());
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        // With both fields empty the toast appears during the click itself, so it is read without
        // waiting.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码不能为空！！！", ShadowToast.getTextOfLatestToast());
        // One character off the registered password; the screen must show the refusal and stay
        // open.
        submit(a, userCode, "abc124");
        toast("请检查账号或者密码是否输入正确!");
        assertFalse(a.isFinishing());

        home(a, userCode, "abc123");
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(a);
        // The stored profile comes from the login reply: "用户01" is the name register derived from
        // this code.
        assertEquals("用户01", sp.getStringValue("userName", ""));
        assertEquals(PARENT, sp.getStringValue("roleType", ""));
        assertEquals("success", signed(sp).optString("requestStatus"));
    }

    @Test
    public void forgottenPasswordIsResetThroughBothScreensAndThenWorks() throws Exception {
        String userCode = register("13700000002", TEACHER);
        // The reset starts from the login screen's forgotten-password link and goes through both
        // reset screens.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_forget).performClick();
        RetrievePasswordOneActivity one = next(login, RetrievePasswordOneActivity.class);
        type(one, R.id.et_phone, userCode);
        one.findViewById(R.id.btn_next).performClick();
        until("step two", one::isFinishing);
        RetrievePasswordTwoActivity two = next(one, RetrievePasswordTwoActivity.class);
        // Step two shows the phone number that step one received.
        assertEquals(userCode, text(two, R.id.tv_phone));
        // The code is requested before the form is filled, and the server accepts the code typed
        // below.
        two.findViewById(R.id.btn_send_code).performClick();
        type(two, R.id.et_code, "4821");
        type(two, R.id.et_password1, "xyz789");
        type(two, R.id.et_password2, "xyz789");
        two.findViewById(R.id.btn_submit).performClick();
        until("the reset", two::isFinishing);
        // Step two finishes and opens a login screen, where the new password must succeed.
        home(next(two, LoginActivity.class), userCode, "xyz789");
    }

    @Test
    public void updateIsOfferedOnHomeStartAndFromTheProfileTab() throws Exception {
        HomeActivity home = home(Robolectric.setupActivity(LoginActivity.class), register("13700000003", TEACHER), "abc123");
        // The same download address is expected from both offers below.
        String versionUrl = StandIns.campus.urlHead() + "/files/estudy-1.1.apk";
        // The dialog is offered as soon as the home screen starts.
        Intent service = update();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(versionUrl, service.getStringExtra("versionUrl"));

        // liner_four opens the profile tab, whose layout_update asks for the check again.
        home.findViewById(R.id.liner_four).performClick();
        home.findViewById(R.id.layout_update).performClick();
        assertEquals(versionUrl, update().getStringExtra("versionUrl"));
        // iv_update shows on the profile tab once an update is known.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_update).getVisibility());
    }

    @Test
    public void exitFromTheProfileTabSignsOutOnTheServerAndReturnsToLogin() throws Exception {
        HomeActivity home = home(Robolectric.setupActivity(LoginActivity.class), register("13700000004", TEACHER), "abc123");
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(home);
        // The sign is confirmed live before the exit, so the later refusal can only come from the
        // exit itself.
        assertEquals("success", signed(sp).optString("requestStatus"));
        home.findViewById(R.id.liner_four).performClick();
        assertEquals("用户04", text(home, R.id.tv_user_name));
        assertEquals("13700000004", text(home, R.id.tv_user_code));
        home.findViewById(R.id.layout1).performClick();
        // next consumes this intent, so the next(home, LoginActivity) below reads the intent the
        // exit starts.
        next(home, PersonalInformationActivity.class);

        home.findViewById(R.id.layout_exit).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_sure).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
        next(home, LoginActivity.class);
        // Polled, because the server sees the sign-out only after the screen has closed.
        until("the sign refused", () -> "1".equals(signed(sp).optString("loginStatu")));
    }

    @Test
    public void passwordChangeIsSentAndTheNewPasswordWorksAtLogin() throws Exception {
        String userCode = register("13700000005", PARENT);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TabLayout) login.findViewById(R.id.tablayout)).getTabAt(1).select();
        home(login, userCode, "abc123");
        // Built directly: the phone number it shows comes from the login stored just above.
        UpdatePasswordActivity a = Robolectric.setupActivity(UpdatePasswordActivity.class);
        assertEquals(userCode, text(a, R.id.tv_phone));
        type(a, R.id.et_new_password, "pqr456");
        type(a, R.id.et_new_password2, "pqr456");
        a.findViewById(R.id.tv_submit).performClick();
        toast("修改成功，请重新登录");
        // A successful change closes the screen and opens the login screen, where only the new
        // password is tried.
        assertTrue(a.isFinishing());

        LoginActivity again = next(a, LoginActivity.class);
        home(again, userCode, "pqr456");
    }

    @Test
    public void passwordRulesStopAtTheFirstBrokenOne() {
        // Given the extras that step one would pass, so step two can be built on its own.
        Intent extras = new Intent().putExtra("strPhone", "13700000006").putExtra("roleType", TEACHER);
        RetrievePasswordTwoActivity two = Robolectric.buildActivity(RetrievePasswordTwoActivity.class, extras).setup().get();
        UpdatePasswordActivity update = Robolectric.setupActivity(UpdatePasswordActivity.class);
        // Each row holds the code, the password and the repeat, then the toast expected from the
        // reset screen and from the change screen. Row 2 shows length is checked before the match:
        // the repeat is also empty, yet the length toast wins. Row 3 has six characters but an
        // underscore. Rows 5 and 6 show that letters alone and digits alone pass the character
        // rule and fail only on the empty repeat. The change screen has no code field, so row 1
        // gives it the length toast.
        String[][] cases = { // code, password, again: the reset's toast, the change's toast
                {"", "ab_1", "", "验证码不能为空!", "新密码不能少于6位!"},
                {"1", "ab_1", "", "密码不少于6位!", "新密码不能少于6位!"},
                {"1", "ab_123", "", "密码只能为英文字母或者数字!", "新密码只能为英文字母或者数字!"},
                {"1", "abc123", "abc124", "两次密码输入不一致!", "两次密码输入不一致!"},
                {"1", "abcdef", "", "两次密码输入不一致!", "两次密码输入不一致!"},
                {"1", "123456", "", "两次密码输入不一致!", "两次密码输入不一致!"}};
        for (String[] c : cases) {
            type(two, R.id.et_code, c[0]);
            type(two, R.id.et_password1, c[1]);
            type(two, R.id.et_password2, c[2]);
            two.findViewById(R.id.btn_submit).performClick();
            // The password is the assertion message, so a failure names its row.
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
            type(update, R.id.et_new_password, c[1]);
            type(update, R.id.et_new_password2, c[2]);
            update.findViewById(R.id.tv_submit).performClick();
            assertEquals(c[1], c[4], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLoginOnAnotherDeviceGivesTheLoginHint() throws Exception {
        String userCode = register("13700000007", TEACHER);
        HomeActivity home = home(Robolectric.setupActivity(LoginActivity.class), userCode, "abc123");
        // The update dialog offered at home start is answered first.
        update();
        // A second login for the same user, outside the app, replaces the sign the app holds.
        post(StringVlue.userLogin, "userCode", userCode, "passWord", "abc123", "roleType", TEACHER);

        home.findViewById(R.id.liner_four).performClick();
        home.findViewById(R.id.layout_update).performClick();
        toast(StringVlue.loginHint);
        // A fresh home screen meets the same refusal.
        Robolectric.setupActivity(HomeActivity.class);
        toast(StringVlue.loginHint);
        UpdatePasswordActivity a = Robolectric.setupActivity(UpdatePasswordActivity.class);
        type(a, R.id.et_new_password, "abc456");
        type(a, R.id.et_new_password2, "abc456");
        a.findViewById(R.id.tv_submit).performClick();
        HomeScreenTest.answered(a); // its own reply, not a late one of the home screen's, and none left for the next test
        toast(StringVlue.loginHint);
        // A refused change leaves the screen open.
        assertFalse(a.isFinishing());
    }
}
