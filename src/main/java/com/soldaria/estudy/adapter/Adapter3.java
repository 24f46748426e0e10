/*
 * Binds meeting application records to rows of a CustomListView, showing the begin time, theme,
 * content and a colored status label. getCount, getItem and getView all read the caller's list
 * directly. getView inflates item_3 once per row, caches the child views in a ViewHolder tag and
 * then fills every field from the map at that position. The status text and color come from
 * classState, and any value other than 0, 1 or 2 falls to the last case.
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

/**
 * 会议申请列表
 */

public class Adapter3 extends BaseAdapter {

    public Context context;
    private CustomListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller and never copied; a null argument becomes an empty list.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter3(Context context, CustomListView mListView, ArrayList<Map<String, Object>> mList) {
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
        // Position stands in for a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);
        String imgUrl = String.valueOf(map.get("imageUrl"));

        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_3, parent, false);
                holder = new ViewHolder();
                holder.ivClock = (ImageView) convertView.findViewById(R.id.iv_clock);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvTheme = (TextView) convertView.findViewById(R.id.tv_theme);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf shows a missing beginTime as the text "null"; the concatenated title
            // behaves the same way.
            holder.tvTime.setText(String.valueOf(map.get("beginTime")));
            holder.tvTheme.setText("会议主题 : " + map.get("title"));
            // A missing content key becomes "null"; both that and an empty string leave only the
            // label, and setting the label in both branches clears a recycled row's old content.
            String content = String.valueOf(map.get("content"));
            if (!content.equals("null") && !content.equals("") && content != null) {
                holder.tvContent.setText("会议内容 : " + map.get("content"));
            } else {
                holder.tvContent.setText("会议内容 : ");
            }
            holder.ivClock.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For example, classState 2 gives 正在进行. A missing key becomes "null" and, like any
            // other unknown value, gives 准备开始 in the same color as state 2.
            String classState = String.valueOf(map.get("classState"));
            if (classState.equals("0")) {
                holder.tvState.setText("已过期");
                holder.tvState.setTextColor(Color.parseColor("#AFAFAF"));
            }else if(classState.equals("1")){
                holder.tvState.setText("未开始");
                holder.tvState.setTextColor(Color.parseColor("#20ABFE"));
            }else if(classState.equals("2")){
                holder.tvState.setText("正在进行");
                holder.tvState.setTextColor(Color.parseColor("#313bfd"));
            }else{
                holder.tvState.setText("准备开始");
                holder.tvState.setTextColor(Color.parseColor("#313bfd"));
            }


        }

        return convertView;
    }

    /**
     * Caches the inflated row's child views in its tag to avoid repeated findViewById calls.
     */
    private static class ViewHolder {
        private ImageView ivClock;
        private TextView tvTime;
        private TextView tvTheme;
        private TextView tvContent;
        private TextView tvState;
    }

}
