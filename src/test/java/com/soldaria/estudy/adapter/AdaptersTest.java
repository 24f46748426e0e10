/*
 * Checks each of the app's list adapters by giving it two rows of map data, showing it in the kind
 * of list it is used with, and reading the texts, colours and visibilities of the two drawn rows.
 * The rows helper turns flat key/value arrays into those maps, and show attaches the adapter, lays
 * the list out and skips any header views before taking the data rows. The notice and class-check
 * tests also register the adapter's callback and click a control in a row to see what the callback
 * receives.
 */
package com.soldaria.estudy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.view.CustomListView;
import com.soldaria.estudy.view.MultiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Each list adapter binds two rows of its data into its layout, in the list the app gives it. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * One plain activity per test instance serves as context for the lists and as the host whose
     * content view show replaces.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Each array is read as key, value, key, value: {"className", "七年级1班"} gives a map with one
     * entry. Values keep their type, so a Boolean or an Integer resource id reaches the adapter
     * unchanged; an odd-length array throws at row[i + 1].
     */
    private static ArrayList<Map<String, Object>> rows(Object[]... rows) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (Object[] row : rows) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < row.length; i += 2) map.put((String) row[i], row[i + 1]);
            list.add(map);
        }
        return list;
    }

    /** Shows the list with the adapter and returns the data rows as they are drawn. */
    private View[] show(ListView list, ListAdapter adapter) {
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The list creates its child rows during layout, which runs from the main looper; without
        // draining it, getChildAt would find no rows.
        shadowOf(Looper.getMainLooper()).idle();
        // Header views come first among the children, so with one header the data rows are
        // children 1 and 2; a plain ListView has none.
        int first = list.getHeaderViewsCount();
        return new View[]{list.getChildAt(first), list.getChildAt(first + 1)};
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lessonRowsShowStateAndTheirOwnFields() {
        CustomListView list = new CustomListView(activity, null);
        // The two rows use different keys for name and teacher (course_name and teacher_name, then
        // lessonName and teacherName), so the adapter is checked with both spellings.
        ArrayList<Map<String, Object>> data = rows(
                new Object[]{"classState", "0", "course_name", "古诗词", "teacher_name", "王芳", "time", "2028-02-03 08:00"},
                new Object[]{"classState", "2", "lessonName", "一次函数", "teacherName", "李强", "time", "2028-02-03 14:00"});
        Adapter1 adapter = new Adapter1(activity, list, data);
        View[] row = show(list, adapter);
        assertEquals("课程名称 : 古诗词", text(row[0], R.id.tv1));
        assertEquals("授课老师 : 王芳", text(row[0], R.id.tv2));
        assertEquals("2028-02-03 08:00", text(row[0], R.id.tv3));
        // classState 0 gives 已过期 in grey #AFAFAF, while row 1 shows that state 2 gives 正在上课.
        assertEquals("已过期", text(row[0], R.id.tv4));
        assertEquals(Color.parseColor("#AFAFAF"), ((TextView) row[0].findViewById(R.id.tv4)).getCurrentTextColor());
        assertEquals("课程名称 : 一次函数", text(row[1], R.id.tv1));
        assertEquals("正在上课", text(row[1], R.id.tv4));
        // a recycled row drops the time of the lesson it showed before
        View reused = adapter.getView(1, row[0], list);
        assertEquals("", text(reused, R.id.tv3));
        assertEquals("授课老师 : 李强", text(reused, R.id.tv2));
    }

    @Test
    public void noticeRowsShowUnreadDotAndDeleteTheirItem() {
        MultiListView list = new MultiListView(activity, null);
        final ArrayList<Map<String, Object>> data = rows(
                new Object[]{"title", "运动会报名", "releaseContent", "周五举行", "releaseTime", "2028-02-01", "sReadSign", "0"},
                new Object[]{"title", "开学典礼", "releaseTime", "2028-01-30", "sReadSign", "1"});
        Adapter2 adapter = new Adapter2(activity, list, data);
        // The callback removes from the same list the adapter reads, so getCount drops from 2 to 1
        // after the click.
        adapter.setDeleteInterface(new Adapter2.DeleteInterface() {
            @Override
            public void deleteItem(int position) {
                data.remove(position);
            }
        });
        View[] row = show(list, adapter);
        assertEquals("运动会报名", text(row[0], R.id.tv1));
        assertEquals("周五举行", text(row[0], R.id.tv2));
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.iv1).getVisibility());
        assertEquals("", text(row[1], R.id.tv2));
        assertEquals("2028-01-30", text(row[1], R.id.tv3));
        assertEquals(View.GONE, row[1].findViewById(R.id.iv1).getVisibility());

        row[0].findViewById(R.id.delete).performClick();
        // The looper is drained again so the list lays out its rows after the deletion before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("开学典礼", text(list.getChildAt(2), R.id.tv1));
    }

    @Test
    public void meetingRowsShowThemeContentAndState() {
        CustomListView list = new CustomListView(activity, null);
        View[] row = show(list, new Adapter3(activity, list, rows(
                new Object[]{"beginTime", "2028-02-03 15:00", "title", "教学例会", "content", "总结本月", "classState", "1"},
                new Object[]{"beginTime", "2028-02-04 08:30", "title", "安全会议", "content", "", "classState", "2"})));
        assertEquals("2028-02-03 15:00", text(row[0], R.id.tv_time));
        assertEquals("会议主题 : 教学例会", text(row[0], R.id.tv_theme));
        assertEquals("会议内容 : 总结本月", text(row[0], R.id.tv_content));
        assertEquals("未开始", text(row[0], R.id.tv_state));
        assertEquals(Color.parseColor("#20ABFE"), ((TextView) row[0].findViewById(R.id.tv_state)).getCurrentTextColor());
        // An empty content still gets its label; state 1 gave 未开始 in #20ABFE and state 2 gives
        // 正在进行.
        assertEquals("会议内容 : ", text(row[1], R.id.tv_content));
        assertEquals("正在进行", text(row[1], R.id.tv_state));
    }

    @Test
    public void scheduleRowsShowTheLesson() {
        ListView list = new ListView(activity);
        View[] row = show(list, new Adapter4(activity, list, rows(
                new Object[]{"subjectName", "语文", "title", "古诗词", "gradeName", "七年级", "timeSlot", "第一节"},
                new Object[]{"subjectName", "数学", "title", "一次函数"})));
        assertEquals("语文", text(row[0], R.id.tv_subjectName));
        assertEquals("古诗词", text(row[0], R.id.tv_title));
        assertEquals("七年级", text(row[0], R.id.tv_gradeName));
        assertEquals("第一节", text(row[0], R.id.tv_timeSlot));
        // The second row has no timeSlot, and the text shown for the missing key is the word null,
        // not an empty string.
        assertEquals("null", text(row[1], R.id.tv_timeSlot));
    }

    @Test
    public void messageGroupRowsShowRedDotWhenUnread() {
        ListView list = new ListView(activity);
        // imageUrl holds a drawable resource id, an Integer, not a URL string.
        View[] row = show(list, new Adapter5(activity, list, rows(
                new Object[]{"imageUrl", R.mipmap.a1, "title", "家长会", "detail", "七年级1班家长会", "time", "2028-02-01", "unRead", "1"},
                new Object[]{"imageUrl", R.mipmap.a2, "title", "校园公告", "detail", "开学典礼", "time", "2028-01-30", "unRead", "0"})));
        assertEquals("家长会", text(row[0], R.id.tv_title));
        assertEquals("七年级1班家长会", text(row[0], R.id.tv_detail));
        assertEquals("2028-02-01", text(row[0], R.id.tv_time));
        // unRead "1" shows the red dot, and "0" hides it with GONE.
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.iv_red).getVisibility());
        assertEquals(View.GONE, row[1].findViewById(R.id.iv_red).getVisibility());
    }

    @Test
    public void classRowsShowTheName() {
        ListView list = new ListView(activity);
        View[] row = show(list, new Adapter6(activity, list, rows(
                new Object[]{"className", "七年级1班"}, new Object[]{"className", "八年级1班"})));
        assertEquals("七年级1班", text(row[0], R.id.tv_class));
        assertEquals("八年级1班", text(row[1], R.id.tv_class));
    }

    @Test
    public void checkedClassRowsShowAndReportTheirTick() {
        ListView list = new ListView(activity);
        // A final array lets the anonymous callback store its arguments: slot 0 holds the position
        // and slot 1 holds the checked flag as 1 or 0, with -1 meaning no call yet.
        final int[] reported = {-1, 0};
        Adapter7 adapter = new Adapter7(activity, list, rows(
                new Object[]{"className", "七年级1班", "check", true}, new Object[]{"className", "八年级1班", "check", false}));
        adapter.setCheckInterface(new Adapter7.CheckInterface() {
            @Override
            public void checkGroup(int position, boolean isChecked) {
                reported[0] = position;
                reported[1] = isChecked ? 1 : 0;
            }
        });
        View[] row = show(list, adapter);
        assertEquals("七年级1班", text(row[0], R.id.tv_class));
        assertTrue(((CheckBox) row[0].findViewById(R.id.checkbox)).isChecked());
        CheckBox second = row[1].findViewById(R.id.checkbox);
        assertFalse(second.isChecked());
        // Clicking the unticked box of row 1 ticks it, so the callback gets position 1 and true.
        second.performClick();
        assertEquals(1, reported[0]);
        assertEquals(1, reported[1]);
    }
}
