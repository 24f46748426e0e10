/*
 * Drives the month calendar view only through its arrows and touches. It finds where days were
 * drawn from the shadow canvas, which legacy graphics mode fills with a record of each text and
 * circle. Each test starts from a fresh view laid out under a text view that the view writes the
 * selected date into, with a click callback that records the selected day. The tests check the
 * query bounds TimeUtils builds from a selection and which days get a dot.
 */
package com.soldaria.estudy.datepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.estudy.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The schedule's month: moving to a chosen month, its bounds, tapping a day, marked lesson days. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MonthDateViewTest {
    private MonthDateView view;
    private TextView today;
    private final List<Integer> tapped = new ArrayList<>();

    @Before
    public void show() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        today = new TextView(activity);
        view = new MonthDateView(activity, null);
        root.addView(today);
        root.addView(view);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // These are set after layout, and each tap records getmSelDay as the callback runs.
        view.setTextView(today);
        view.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                tapped.add(view.getmSelDay());
            }
        });
    }

    /** Steps with the arrows to the month (1-12) of the year. */
    private void goTo(int year, int month) {
        while (view.getmSelYear() * 12 + view.getmSelMonth() < year * 12 + month - 1) view.onRightClick();
        while (view.getmSelYear() * 12 + view.getmSelMonth() > year * 12 + month - 1) view.onLeftClick();
    }

    private ShadowLegacyCanvas draw() {
        // The bitmap takes the view's laid-out size, so draw needs the layout done in show; a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /**
     * Returns the first recorded drawing of the text, so a number drawn twice is found at its
     * first place.
     */
    private ShadowCanvas.TextHistoryEvent drawn(ShadowLegacyCanvas canvas, String text) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(text)) return canvas.getDrawnTextEvent(i);
        }
        throw new AssertionError(text + " not drawn");
    }

    private void tap(String day) {
        ShadowCanvas.TextHistoryEvent at = drawn(draw(), day);
        // A down and an up at the same point, 10 ms apart, where the day's number was drawn.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    @Test
    public void tappedDayAndMonthGiveTheQueryBounds() {
        goTo(2028, 1);
        tap("31");
        // February 2028 has 29 days, so the day 31 selected in January becomes 29. The arrow does
        // not run the click callback, so tapped still holds only 31.
        view.onRightClick();
        // getmSelMonth counts from 0, as goTo also assumes, so February comes back as 1 and month
        // is 2.
        int year = view.getmSelYear(), month = view.getmSelMonth() + 1, day = view.getmSelDay();
        assertEquals("[31]", tapped.toString());
        assertEquals("2028年2月29日", today.getText().toString());
        assertEquals("2028-02-01 00:00:00", TimeUtils.getMonthFirstDay(year, month));
        assertEquals("2028-02-29 23:59:59", TimeUtils.getMonthLastDay(year, month));
        assertEquals("2028-02-29 00:00:00", TimeUtils.getDayFirstDate(year, month, day));
        assertEquals("2028-02-29 23:59:59", TimeUtils.getDayLastDate(year, month, day));

        tap("7");
        assertEquals("[31, 7]", tapped.toString());
        assertEquals("2028-02-07 23:59:59", TimeUtils.getDayLastDate(view.getmSelYear(), view.getmSelMonth() + 1, view.getmSelDay()));
    }

    @Test
    public void lessonDaysAreMarked() {
        goTo(2028, 2);
        List<Integer> days = new ArrayList<>();
        // The second time has no seconds and still gives day 3.
        for (String begin : new String[]{"2028-02-03 08:00:00", "2028-02-03 14:00", "2028-02-17 09:00:00"}) {
            days.add(TimeUtils.getCalendar(begin).get(Calendar.DAY_OF_MONTH));
        }
        view.setDaysHasThingList(days);
        ShadowLegacyCanvas canvas = draw();
        Set<String> marked = new TreeSet<>();
        // Lesson dots are told apart by a radius of 3 dp in pixels, and circles of any other
        // radius are skipped.
        float mark = 3 * view.getResources().getDisplayMetrics().density;
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent dot = canvas.getDrawnCircle(i);
            if (dot.radius != mark) continue;
            for (int d = 1; d <= 29; d++) {
                ShadowCanvas.TextHistoryEvent number = drawn(canvas, String.valueOf(d));
                float below = dot.centerY - number.y; // the dot sits under the number of its day
                // A dot counts for a day whose number has the same x and sits less than a
                // fourteenth of the view's height above it.
                if (number.x == dot.centerX && below > 0 && below < view.getHeight() / 14f) marked.add(number.text);
            }
        }
        // The TreeSet orders strings, so 17 comes before 3.
        assertEquals("[17, 3]", marked.toString());
    }
}
