/*
 * Exercises HomeActivity's four tabs and the bulletin, class notice, council and parents' meeting
 * list screens under Robolectric, against the campus server StandIns.start() brings up with seeded
 * accounts and messages. Helpers read ListView adapters, where items keeps only the adapter
 * entries that are Maps, and find, column, position and tap address rows by one key's value.
 * Gestures are built from MotionEvents (finger, touch, refresh), and frames advances the main
 * looper 25 ms at a time and draws the window so scrolling and layout move on. answered and
 * refreshRefused wait on OkHttp dispatchers read by reflection, and on the login-hint toast raised
 * when the same user signs in again.
 */
package com.soldaria.estudy.activity;

import static com.soldaria.estudy.activity.LiveStreamingActivityTest.signIn;
import static com.soldaria.estudy.activity.LiveStreamingActivityTest.until;
import static com.soldaria.estudy.activity.ScreensTest.back;
import static com.soldaria.estudy.activity.ScreensTest.compose;
import static com.soldaria.estudy.activity.ScreensTest.login;
import static com.soldaria.estudy.activity.ScreensTest.next;
import static com.soldaria.estudy.activity.ScreensTest.send;
import static com.soldaria.estudy.activity.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.datepicker.MonthDateView;
import com.soldaria.estudy.home.SecondPageFragment;
import com.soldaria.estudy.home.ThreePageFragment;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** The home screen's tabs and the four message lists, against the campus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * roleType codes passed to login and signIn.
     */
    private static final String TEACHER = "21579", PARENT = "26946";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Logs in before the screen is built, and grants the storage permission so it is already held
     * when HomeActivity is created. The controller is returned so tests can recreate, pause or
     * resume the screen.
     */
    private static ActivityController<HomeActivity> home(String user, String role) throws Exception {
        login(user, role);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** The list of the home screen's page that the fragment shows. */
    private static ListView page(HomeActivity home, Class<? extends Fragment> type) {
        // The first fragment of the type wins; an AssertionError follows if the manager holds
        // none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.list_view);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The data rows, without the header and footer rows. */
    private static List<Map<?, ?>> items(ListView list) {
        List<Map<?, ?>> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list, and entries that are not Maps, such as header and
        // footer rows, are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Map) items.add((Map<?, ?>) adapter.getItem(i));
        }
        return items;
    }

    private static String column(ListView list, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<?, ?> item : items(list)) values.add(item.get(key));
        // Formatted by List.toString, so two rows give "[a, b]" and a row without the key adds
        // "null".
        return values.toString();
    }

    private static Map<?, ?> find(ListView list, String key, String value) {
        // Returns the first row whose value matches; a row without the key never matches.
        for (Map<?, ?> item : items(list)) if (value.equals(item.get(key))) return item;
        return null;
    }

    private static int position(ListView list, String key, String value) {
        Map<?, ?> item = find(list, key, value);
        if (item == null) fail(value + " not listed");
        // Adapter positions count the header rows first, so with one header the data row at index
        // 2 sits at position 3. indexOf compares Maps by content, so of two equal rows the first
        // is taken.
        return list.getHeaderViewsCount() + items(list).indexOf(item);
    }

    private static void tap(ListView list, String key, String value) {
        // With a null view and id 0, the click reaches the list's OnItemClickListener for that
        // position only.
        list.performItemClick(null, position(list, key, value), 0);
    }

    /** A finger put down at (x, y0), moved to y1 and lifted, as the view receives it. */
    private static void finger(View view, float x, float y0, float y1) {
        // Each MOVE steps 40 px. From 10 to 400 that is ten moves, at 50, 90 and so on up to 410,
        // before the UP at 400. When y0 equals y1 no MOVE is sent, so the gesture is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (float y = y0; y < y1; y += 40) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** A tap on the row shown at `position`. */
    private static void touch(ListView list, int position) {
        // getChildAt indexes only the rows on screen, so position must be visible; otherwise row
        // is null and getTop throws.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        finger(list, 10, row.getTop() + 10, row.getTop() + 10);
    }

    private static void loadMore(ListView list) {
        // The adapter's last entry is taken as the load-more footer and clicked through a fresh
        // view from getView.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Pulls the list down and waits for the refreshed rows. */
    private static void refresh(ListView list) throws Exception {
        // Cleared before the gesture, so an earlier "刷新成功" toast cannot end the wait.
        ShadowToast.reset();
        finger(list, 10, 10, 400);
        until("the refresh", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list screen's requests are answered. */
    static void answered(Activity list) throws Exception {
        // Reads the private okhttpUtil field and then its okHttpClient; getField throws if the
        // activity names them differently. Only calls the dispatcher is running are counted.
        OkHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "okhttpUtil"), "okHttpClient");
        until("the answers", () -> client.dispatcher().runningCallsCount() == 0);
    }

    /** userId, directSeedingType, paramId, stateType and classCode of the live class `from` asked for. */
    private static String live(Activity from) {
        // Consumes the next started activity, so each call reads a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LiveStreamingActivity.class.getName(), intent.getComponent().getClassName());
        Bundle b = intent.getExtras();
        // A null extra prints as "null", and an empty one leaves a trailing space, as in "101 1
        // LC301 2 " where classCode is empty.
        return String.join(" ", b.getString("userId"), b.getString("directSeedingType"), b.getString("paramId"),
                b.getString("stateType"), b.getString("classCode"));
    }

    private static String toastAfter(ListView list, String key, String value) {
        tap(list, key, value);
        // Read without waiting, so the tap must raise its toast before performItemClick returns.
        return ShadowToast.getTextOfLatestToast();
    }

    /** n frames of 25 ms, each drawn as the device does: the pager's scroll moves on. */
    private static void frames(Activity a, int n) {
        // The 1×1 bitmap only gives draw a target. Drawing the decor view runs each view's
        // computeScroll, which is how the pager's scroll advances.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            // Each frame moves the looper's clock 25 ms and runs what falls due, so 240 frames
            // cover six seconds and 40 cover one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void homePageOpensStartedAndReplayedItemsAndPagesTheLessons() throws Exception {
        HomeActivity home = home("13800000001", TEACHER).get();
        ListView lessons = home.findViewById(R.id.list_view_mskt);
        // Page 1 of the lessons holds five rows.
        until("page 1", () -> items(lessons).size() == 5);
        home.findViewById(R.id.liner_four).performClick();
        // Six seconds on the profile tab let the banner pager scroll while the lesson list is off
        // screen.
        frames(home, 240);
        home.findViewById(R.id.liner_one).performClick();
        until("page 1 again", () -> items(lessons).size() == 5);
        frames(home, 40);
        // Back on the first tab, the lesson rows must be laid out again and not left empty.
        assertNotEquals("the rows are laid out again", 0, lessons.getChildCount());
        // The banner's first child is its ViewPager, whose adapter holds three pages.
        assertEquals(3, ((ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        tap(lessons, "course_name", "一次函数");
        // Each expected string is the five extras joined by live(), as the server's row supplies
        // them.
        assertEquals("101 3 302 3 c801", live(home));
        tap(lessons, "course_name", "古诗词鉴赏");
        assertEquals("101 1 LC301 2 ", live(home));
        assertEquals("课程未开始", toastAfter(lessons, "course_name", "记叙文写作"));

        loadMore(lessons);
        // Load more adds one row, making six.
        until("page 2", () -> items(lessons).size() == 6);
        assertEquals("课程已过期", toastAfter(lessons, "course_name", "文言文入门"));
        refresh(lessons);
        // A refresh goes back to page 1's five rows.
        assertEquals(5, items(lessons).size());

        home.findViewById(R.id.btn_xwhy).performClick();
        ListView council = home.findViewById(R.id.list_view_xwhy);
        // The council button hides the lesson list and shows the council list in its place.
        assertEquals(View.GONE, lessons.getVisibility());
        assertEquals(View.VISIBLE, council.getVisibility());
        until("the council meetings", () -> find(council, "title", "安全工作会议") != null);
        assertEquals("会议未开始", toastAfter(council, "title", "教学工作例会"));
        tap(council, "title", "安全工作会议");
        assertEquals("101 5 12 2 ", live(home));

        home.findViewById(R.id.btn_jxhd).performClick();
        ListView parents = home.findViewById(R.id.list_view_jxhd);
        assertEquals(View.VISIBLE, parents.getVisibility());
        until("the parents' meetings", () -> find(parents, "title", "七年级1班家长会") != null);
        tap(parents, "title", "七年级1班家长会");
        assertEquals("101 6 13 2 ", live(home));

        home.findViewById(R.id.btn_mskt).performClick();
        frames(home, 2);
        // signIn replaces the sign the screen holds, so the refresh below is refused.
        signIn("13800000001", TEACHER); // on another device: the refresh fails and empties the list
        finger(lessons, 10, 10, 400);
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives page 0, so this is
        // the first tab's fragment and its client.
        OkHttpClient client = ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0"), "okHttpClient");
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(20);
        while (!StringVlue.loginHint.equals(ShadowToast.getTextOfLatestToast())) shadowOf(Looper.getMainLooper()).runOneTask();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) { // scrolled as the reply lands
            lessons.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 150 : 60, 0));
        }
        // The refused refresh leaves no data rows.
        assertEquals(0, items(lessons).size());
    }

    /** Six council meetings that only a new teacher hosts: page 2 adds the sixth where the list is scrolled to. */
    @Test
    public void councilLoadMoreAddsItsRowsWhereTheListIsScrolled() throws Exception {
        // A fresh teacher hosts only the six meetings made below, so the council list holds
        // exactly these.
        String user = AccountTest.register("13700002301", TEACHER);
        String userId = signIn(user, TEACHER).get("userId").getAsString();
        // Read from the app's preferences, where the sign from signIn is expected to be stored.
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 1; i <= 6; i++) {
                // Each meeting's id comes from requestBody[0].id in the reply and is kept for the
                // cleanup in finally.
                ids.add(AccountTest.post(StringVlue.doAddClassNotice, "userId", userId, "loginSignId", sp.getStringValue("loginSignId", ""),
                        "messageType", "4", "title", "会议" + i, "content", "议程", "compereId", userId, "attendantUserIdClass", "c702")
                        .getJSONArray("requestBody").getJSONObject(0).getString("id"));
            }
            // home() logs in again; finally reads loginSignId anew, so the deletes use the sign
            // that login stored.
            HomeActivity home = home(user, TEACHER).get();
            home.findViewById(R.id.btn_xwhy).performClick();
            ListView council = home.findViewById(R.id.list_view_xwhy);
            until("page 1", () -> items(council).size() == 5);
            // Scrolls to the sixth position, so the list is not at its top when page 2 arrives.
            council.setSelection(5);
            frames(home, 2);
            int shown = council.getFirstVisiblePosition();
            loadMore(council);
            until("page 2", () -> items(council).size() == 6);
            frames(home, 2);
            assertNotEquals(0, shown);
            // shown is checked non-zero, so an unchanged first visible position means page 2 was
            // appended without a jump back to the top.
            assertEquals(shown, council.getFirstVisiblePosition());
        } finally {
            // Deleted even when an assertion fails, with isCreator "1" because this user created
            // them.
            for (String id : ids) AccountTest.post(StringVlue.delClassNoticeReleaseReadSign, "userId", userId,
                    "loginSignId", sp.getStringValue("loginSignId", ""), "id", id, "messageType", "4", "isCreator", "1");
        }
    }

    @Test
    public void tabsLoadTheShownPagesAfterTheHomeScreenIsRecreated() throws Exception {
        ActivityController<HomeActivity> controller = home("13800000001", TEACHER);
        // recreate destroys the screen and builds it again; the tabs must still load their pages
        // afterwards.
        controller.recreate();
        HomeActivity home = controller.get();
        monthShows(home, R.id.liner_two, home.findViewById(R.id.monthDateView));
        until("today's lessons", () -> column(page(home, SecondPageFragment.class), "title").equals("[古诗词鉴赏]"));
    }

    private static int addButton(Class<? extends Activity> list) {
        // A new list screen is built each time, so it reads whichever login was stored last.
        return Robolectric.setupActivity(list).findViewById(R.id.btn_add).getVisibility();
    }

    @Test
    public void councilListIsForTeachersAndAddButtonsFollowTheRoles() throws Exception {
        HomeActivity home = home("13900000001", PARENT).get();
        ListView council = home.findViewById(R.id.list_view_xwhy);
        until("the parents' meetings", () -> !items(home.findViewById(R.id.list_view_jxhd)).isEmpty());
        // For a parent the council button and list are hidden, and the list never gets an adapter.
        assertEquals(View.GONE, home.findViewById(R.id.btn_xwhy).getVisibility());
        assertEquals(View.GONE, council.getVisibility());
        assertNull(council.getAdapter());
        assertEquals(View.GONE, addButton(MessageListActivity.class));

        // login switches the stored user before the next screens are built.
        login("13800000002", TEACHER);
        assertEquals(View.VISIBLE, addButton(MessageListActivity.class));
        assertEquals(View.GONE, addButton(CMMListActivity.class));
        assertEquals(View.GONE, addButton(SCMListActivity.class));
        login("13800000001", TEACHER);
        assertEquals(View.VISIBLE, addButton(CMMListActivity.class));
        assertEquals(View.VISIBLE, addButton(SCMListActivity.class));
    }

    /** Days of the shown month with one of teacher 王芳's lessons (seeded 0, 1, -40 and 40 days from today). */
    private static TreeSet<Integer> lessonDays(MonthDateView month) {
        TreeSet<Integer> days = new TreeSet<>();
        // Only offsets that fall in the month on screen count: if today is the month's last day,
        // the +1 lesson lands next month and is left out.
        for (int plus : new int[]{0, 1, -40, 40}) {
            LocalDate day = LocalDate.now().plusDays(plus);
            // getmSelMonth is compared after adding 1, so it is read as 0-based against
            // LocalDate's 1-based month.
            if (day.getYear() == month.getmSelYear() && day.getMonthValue() == month.getmSelMonth() + 1) days.add(day.getDayOfMonth());
        }
        return days;
    }

    private static void monthShows(HomeActivity home, int button, MonthDateView month) throws Exception {
        home.findViewById(button).performClick();
        // The private daysHasThing field is compared as a set, so order and duplicates do not
        // matter.
        until("the marks", () -> lessonDays(month).equals(new TreeSet<>(ReflectionHelpers.<List<Integer>>getField(month, "daysHasThing"))));
    }

    @Test
    public void scheduleMarksEachMonthsLessonDaysAndListsTheTappedDay() throws Exception {
        HomeActivity home = home("13800000001", TEACHER).get();
        MonthDateView month = home.findViewById(R.id.monthDateView);
        monthShows(home, R.id.liner_two, month);
        ListView lessons = page(home, SecondPageFragment.class);
        until("today's lessons", () -> column(lessons, "title").equals("[古诗词鉴赏]"));

        LocalDate today = LocalDate.now();
        // The tap aims at tomorrow's cell, or at yesterday's on the month's last day, since
        // tomorrow is then in the next month.
        boolean lastDay = today.getDayOfMonth() == today.lengthOfMonth();
        Calendar first = Calendar.getInstance();
        first.set(today.getYear(), today.getMonthValue() - 1, 1);
        // DAY_OF_WEEK minus 1 is the count of leading blank cells in a week that starts on Sunday,
        // so day d sits in cell blanks + d − 1, and adding d alone lands on tomorrow. If the 1st
        // is a Wednesday (DAY_OF_WEEK 4) and today is the 10th, cell is 3 + 10 = 13, the 11th, in
        // column 6 of grid row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.getDayOfMonth() + (lastDay ? -2 : 0);
        // The view is split into seven equal rows and the tap goes to the middle of the grid row
        // one row lower; x is the middle of the column.
        float y = month.getHeight() / 7f * (cell / 7 + 1.5f);
        finger(month, month.getWidth() / 7f * (cell % 7 + 0.5f), y, y);
        // Tomorrow holds one seeded lesson; yesterday holds none.
        until("the tapped day's lessons", () -> column(lessons, "title").equals(lastDay ? "[]" : "[记叙文写作]"));

        // Next, then back twice, reaches the months of the +40 and −40 day lessons.
        monthShows(home, R.id.btn_next, month);
        monthShows(home, R.id.btn_front, month);
        monthShows(home, R.id.btn_front, month);
    }

    @Test
    public void messagesTabListsTheTeachersFourGroupsAndOpensTheirLists() throws Exception {
        HomeActivity home = home("13800000002", TEACHER).get();
        home.findViewById(R.id.liner_three).performClick();
        ListView groups = page(home, ThreePageFragment.class);
        // A teacher sees four groups.
        until("the groups", () -> items(groups).size() == 4);
        assertEquals("[家长会, 校园公告, 班级通知, 校务会议]", column(groups, "title"));
        Class<?>[] lists = {PMMListActivity.class, CMMListActivity.class, MessageListActivity.class, SCMListActivity.class};
        for (int i = 0; i < lists.length; i++) {
            // Positions 0 to 3 are passed as they are, since this list has no header rows.
            groups.performItemClick(null, i, 0);
            assertEquals(lists[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The bulletin list as `user` opens it, page 1 shown. */
    private static CMMListActivity bulletins(String user) throws Exception {
        login(user, TEACHER);
        CMMListActivity list = Robolectric.setupActivity(CMMListActivity.class);
        until("page 1", () -> items(list.findViewById(R.id.list_view)).size() == 5);
        return list;
    }

    /** Deletes the row `title`; a refresh shows the stand-in dropped it. */
    private static void delete(Activity a, ListView list, String title) throws Exception {
        // The delete button is clicked on a fresh view from getView, not on the row drawn on
        // screen.
        list.getAdapter().getView(position(list, "title", title), null, list).findViewById(R.id.delete).performClick();
        // The delete request must finish before the refresh, or the refresh could still list the
        // row.
        answered(a);
        refresh(list);
        assertNull(find(list, "title", title));
    }

    @Test
    public void managersBulletinFromTheListReloadsItAndDeletesItForAll() throws Exception {
        CMMListActivity list = bulletins("13800000001");
        ListView rows = list.findViewById(R.id.list_view);
        CMMSendActivity send = compose(list, CMMSendActivity.class, "家长会通知", "本周六召开全校家长会。");
        send(send);
        back(list, send);
        touch(rows, 4); // while the list reloads
        // The new bulletin must come back as the first data row.
        until("the new bulletin", () -> items(rows).indexOf(find(rows, "title", "家长会通知")) == 0);
        delete(list, rows, "家长会通知");
    }

    /** Opens the unread row `title` (shown read at once) and deletes it; refreshes show it read, then gone. */
    private static <T extends Activity> T readThenDelete(Activity a, String title, Class<T> detail) throws Exception {
        ListView list = a.findViewById(R.id.list_view);
        until(title, () -> find(list, "title", title) != null);
        // sReadSign "0" marks the row unread.
        assertEquals("0", find(list, "title", title).get("sReadSign"));
        tap(list, "title", title);
        T opened = next(a, detail);
        // The row turns read at once, before the server answers; the refresh after answered shows
        // the server agrees.
        assertEquals("1", find(list, "title", title).get("sReadSign"));
        answered(a);
        refresh(list);
        assertEquals("1", find(list, "title", title).get("sReadSign"));
        delete(a, list, title);
        return opened;
    }

    /** `user` signs in on another device: the list's refresh is refused and empties it, and no row stays shown. */
    static void refreshRefused(Activity a, String user, String role) throws Exception {
        ListView list = a.findViewById(R.id.list_view);
        // Logging in again replaces the sign this screen holds, so its refresh is refused.
        login(user, role);
        ShadowToast.reset();
        finger(list, 10, 10, 400);
        until("the refusal", () -> StringVlue.loginHint.equals(ShadowToast.getTextOfLatestToast()));
        frames(a, 2);
        // tv1 lives inside each row, so finding none means no row view remains.
        assertNull(list.findViewById(R.id.tv1));
    }

    @Test
    public void bulletinsLoadMoreThenRefreshToPageOneAndAnUnreadOneIsReadAndHidden() throws Exception {
        CMMListActivity list = bulletins("13800000002");
        ListView rows = list.findViewById(R.id.list_view);
        List<Map<?, ?>> page1 = items(rows);
        loadMore(rows);
        until("page 2", () -> items(rows).size() > 5);
        // Page 2 is appended after page 1's rows, leaving them unchanged.
        assertEquals(page1, items(rows).subList(0, 5));
        // The first unread row on either page is the one read and deleted.
        String unread = String.valueOf(find(rows, "sReadSign", "0").get("title"));
        assertEquals(unread, text(readThenDelete(list, unread, CMMDetailActivity.class), R.id.tv_title));
        // The refresh inside the delete brings the list back to page 1's five rows.
        assertEquals(5, items(rows).size());
        refreshRefused(list, "13800000002", TEACHER);
    }

    @Test
    public void parentReadsAndDeletesAClassNotice() throws Exception {
        login("13900000001", PARENT);
        MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
        MessageDetailActivity detail = readThenDelete(list, "周五春游", MessageDetailActivity.class);
        assertEquals("周五春游，请带好午餐和水。", text(detail, R.id.tv_content));
    }

    @Test
    public void councilMeetingOpensWithItsHostAndIsReadAndDeletedForTheHost() throws Exception {
        login("13800000002", TEACHER);
        SCMListActivity list = Robolectric.setupActivity(SCMListActivity.class);
        // Council meetings show their host on the detail screen.
        assertEquals("主持人：李强", text(readThenDelete(list, "教学工作例会", SCMDetailActivity.class), R.id.tv_compere));
        refreshRefused(list, "13800000002", TEACHER);
    }

    @Test
    public void parentsMeetingReadFromTheMessagesTabClearsItsDot() throws Exception {
        ActivityController<HomeActivity> controller = home("13900000001", PARENT);
        HomeActivity home = controller.get();
        home.findViewById(R.id.liner_three).performClick();
        ListView groups = page(home, ThreePageFragment.class);
        // A parent sees three groups, without the council meetings.
        until("the groups", () -> items(groups).size() == 3);
        assertEquals("[家长会, 校园公告, 班级通知]", column(groups, "title"));
        // unRead "1" on the parents' meeting group is the dot this test clears.
        assertEquals("1", items(groups).get(0).get("unRead"));
        groups.performItemClick(null, 0, 0);
        PMMListActivity list = next(home, PMMListActivity.class);
        ListView meetings = list.findViewById(R.id.list_view);
        until("the meetings", () -> find(meetings, "title", "七年级1班家长会") != null);
        tap(meetings, "title", "七年级1班家长会");
        SCMDetailActivity detail = next(list, SCMDetailActivity.class);
        assertEquals("家长会", text(detail, R.id.tv_head));
        // A parents' meeting opens in the council detail screen with its own heading and no host
        // line.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_compere).getVisibility());
        // The read request must finish before the counts reload.
        answered(list);
        // Pause and resume make the home screen reload the group counts.
        controller.pause().resume();
        touch(groups, 1); // while the counts reload
        until("the dot cleared", () -> items(groups).size() == 3 && "0".equals(items(groups).get(0).get("unRead")));
    }
}
