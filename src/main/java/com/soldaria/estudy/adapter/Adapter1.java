/*
 * Binds lesson records, each a map from string keys to values, to rows of a CustomListView through
 * the BaseAdapter contract. The list given to the constructor is kept as it is and read by
 * getCount, getItem and getView, so the caller's later changes to it show once the adapter is
 * notified. getView inflates item_1 only when no row is offered for reuse and caches the child
 * views in a ViewHolder tag. It then uses the record's classState to pick the status label, its
 * color and which pair of name keys to read.
 */
package com.soldaria.estudy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class Adapter1 extends BaseAdapter {

    public Context context;
    private CustomListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself is stored, not a copy; the constructor turns a null argument into
     * an empty list so getCount never meets null.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter1(Context context, CustomListView mListView, ArrayList<Map<String, Object>> mList) {
        super();
        this.context = context;
        this.mListView = mListView;
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);
        if(mList!=null){
            this.mList = mList;
        }else{
            this.mList = new ArrayList<Map<String, Object>>();
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Values are read as Objects and turned into text with String.valueOf or string
        // concatenation, so a missing key or null value shows as the text "null" instead of
        // throwing.
        final Map<String, Object> map = mList.get(position);
        String imgUrl = String.valueOf(map.get("imageUrl"));
        if (getCount() != 0) {
            // A null convertView means there is no row to recycle: the layout is inflated and its
            // child views are looked up once and kept in the tag. Otherwise the cached holder is
            // reused, so every field below has to be set again on each call to clear what the row
            // showed for its previous item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_1, parent, false);
                holder = new ViewHolder();
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
                holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置填充方式，居中充满
            holder.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //默认显示图片
            holder.iv1.setBackgroundResource(R.mipmap.mskt);
            // String.valueOf turns a missing key into "null", which matches none of 0, 1 or 2.
            // Such a record therefore falls to the last branch and shows 准备开始.
            String classState = String.valueOf(map.get("classState"));//上课状态
            String lessonType = String.valueOf(map.get("lessonType"));//直播类型

                // States 0 and 1 read course_name and teacher_name and show the time; state 2 and
                // every other value read lessonName and teacherName and blank the time.
                if (classState.equals("0")) {// 已结束
                    holder.tv4.setText("已过期");
                    holder.tv4.setTextColor(Color.parseColor("#AFAFAF"));
                    holder.tv3.setText(String.valueOf(map.get("time")));
                    holder.tv1.setText("课程名称 : " + map.get("course_name"));
                    holder.tv2.setText("授课老师 : " + map.get("teacher_name"));

                } else if (classState.equals("1")) {// 未开始
                    holder.tv4.setText("未开始");
                    holder.tv4.setTextColor(Color.parseColor("#20ABFE"));
                    holder.tv3.setText(String.valueOf(map.get("time")));
                    holder.tv1.setText("课程名称 : " + map.get("course_name"));
                    holder.tv2.setText("授课老师 : " + map.get("teacher_name"));
                } else if (classState.equals("2")) {// 正在上课
                    holder.tv4.setText("正在上课");
                    holder.tv4.setTextColor(Color.parseColor("#313bfd"));
                    // Cleared rather than left alone so that a recycled row which showed a time
                    // for another item does not keep it.
                    holder.tv3.setText("");
                    holder.tv1.setText("课程名称 : " + map.get("lessonName"));
                    holder.tv2.setText("授课老师 : " + map.get("teacherName"));
                } else {// 准备上课
                    holder.tv4.setText("准备开始");
                    holder.tv4.setTextColor(Color.parseColor("#313bfd"));
                    holder.tv3.setText("");
                    holder.tv1.setText("课程名称 : " + map.get("lessonName"));
                    holder.tv2.setText("授课老师 : " + map.get("teacherName"));
                }
            }

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private ImageView iv1;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
    }

    /**
     * Callback type taking an int and a View; an instance is registered through setTest.
     */
    public interface Test{
      void  doTest(int i,View view);
    }
    private Test test;

    /**
     * Stores the callback and replaces any earlier one; null is accepted.
     */
    public void setTest(Test test) {
        this.test = test;
    }
}
