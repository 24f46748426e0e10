/*
 * Draws a month grid with seven rows: row 0 holds the weekday labels starting with Sunday, and
 * rows 1 to 6 hold the days, placed from the weekday of the 1st. The selected year, month and day
 * are the only navigation state. moveMonth changes the month and clamps the day, and a tap on a
 * day cell replaces the day; both refresh the optional TextView and redraw. Days in daysHasThing
 * get a small marker dot, and today's number is tinted when it is not selected. The DateClick
 * callback fires only after a tap lands on a real day.
 */
package com.soldaria.estudy.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.soldaria.estudy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：一行星期、最多六行日期；选中的日子画实心圆，有课的日子下面画点；
 * 点日子选中它，左右翻月（选中的日子保留，超出该月则取月末；标记等页面换）。月份从0起
 */
public class MonthDateView extends View {
    public interface DateClick {
        void onClickOnDate();
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Selected date; the month is zero-based as in Calendar, so 0 is January.
     */
    private int mSelYear, mSelMonth, mSelDay;
    /**
     * Today's date, captured once at construction and used only to tint today's number in onDraw.
     */
    private final int todayYear, todayMonth, todayDay;
    /**
     * Day numbers to mark with a dot. Only contains() is used, so order and duplicates do not
     * matter. The list is read on every onDraw.
     */
    private List<Integer> daysHasThing = new ArrayList<>();
    private TextView textView;
    private DateClick dateClick;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX, downY;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        todayYear = mSelYear = today.get(Calendar.YEAR);
        todayMonth = mSelMonth = today.get(Calendar.MONTH);
        todayDay = mSelDay = today.get(Calendar.DAY_OF_MONTH);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /** 显示选中日期的文字 */
    public void setTextView(TextView textView) {
        this.textView = textView;
        showDate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** 当月有事的日子（几号，可重复） */
    public void setDaysHasThingList(List<Integer> days) {
        daysHasThing = days;
    }

    public void onLeftClick() {
        moveMonth(-1);
    }

    public void onRightClick() {
        moveMonth(1);
    }

    private void moveMonth(int step) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that only year, month and day 1 are set.
        // Starting from day 1 keeps a long month from rolling into the month after the target.
        c.clear();
        // Calendar is lenient by default, so month -1 or 12 rolls the year: for example, (2024, 0
        // - 1) becomes December 2023.
        c.set(mSelYear, mSelMonth + step, 1);
        mSelYear = c.get(Calendar.YEAR);
        mSelMonth = c.get(Calendar.MONTH);
        // Keeps the day inside the new month: 31 March moved forward becomes 30 April.
        mSelDay = Math.min(mSelDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        showDate();
        invalidate();
    }

    private void showDate() {
        if (textView != null) textView.setText(mSelYear + "年" + (mSelMonth + 1) + "月" + mSelDay + "日");
    }

    /** 当月1号前空几格、当月几天 */
    private int[] monthShape() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        // The number of blank cells before the 1st is DAY_OF_WEEK minus 1, because Sunday is 1 and
        // the grid starts on Sunday. For example, a month starting on Wednesday (4) gives 3
        // blanks.
        return new int[]{c.get(Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)};
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    /**
     * Seven equal rows: one for the weekday labels and up to six weeks of days.
     */
    private float cellHeight() {
        return getHeight() / 7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken from the parent; the wanted height is 7 rows of 40dp, subject to the
        // height spec.
        setMeasuredDimension(width, resolveSize((int) (7 * 40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Baseline offset that centres text in a cell: half the cell height minus the midpoint of
        // ascent and descent.
        float w = cellWidth(), h = cellHeight(), textY = h / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(getResources().getColor(R.color.support_hint));
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], w * (i + 0.5f), textY, paint);
        int[] shape = monthShape();
        for (int day = 1; day <= shape[1]; day++) {
            int cell = shape[0] + day - 1;
            // cell % 7 gives the column and cell / 7 + 1 the row below the labels; with 3 blanks,
            // day 5 is cell 7, which is column 0, row 2.
            float x = w * (cell % 7 + 0.5f), top = h * (cell / 7 + 1);
            int color = R.color.text;
            if (day == mSelDay) {
                paint.setColor(getResources().getColor(R.color.theme));
                canvas.drawCircle(x, top + h / 2, Math.min(w, h) * 0.4f, paint);
                color = R.color.white;
            } else if (day == todayDay && mSelMonth == todayMonth && mSelYear == todayYear) {
                color = R.color.theme;
            }
            paint.setColor(getResources().getColor(color));
            canvas.drawText(String.valueOf(day), x, top + textY, paint);
            if (daysHasThing.contains(day)) {
                paint.setColor(getResources().getColor(R.color.support_mark));
                canvas.drawCircle(x, top + h * 0.85f, 3 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                // Uses the down position. A tap counts only when the finger moved less than the
                // touch slop on both axes.
                int row = (int) (downY / cellHeight()), column = (int) (downX / cellWidth());
                int[] shape = monthShape();
                // Inverse of the drawing layout: row 2, column 0 with 3 blanks gives 1*7 + 0 - 3 +
                // 1 = 5.
                int day = (row - 1) * 7 + column - shape[0] + 1;
                // Row 0 is the weekday header, and cells before the 1st or after the last day are
                // ignored.
                if (row >= 1 && day >= 1 && day <= shape[1]) {
                    mSelDay = day;
                    showDate();
                    invalidate();
                    if (dateClick != null) dateClick.onClickOnDate();
                }
            }
        }
        // Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
        return true;
    }
}
