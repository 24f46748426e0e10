/*
 * Binds message channel entries to rows of a ListView, each with an icon, title, detail, time and
 * an unread marker. getView inflates item_5 for new rows, caches the five child views in a
 * ViewHolder tag and rebinds all of them on every call. The texts come through String.valueOf, but
 * the icon comes from a resource id stored in the map, so every map must hold an int under
 * imageUrl.
 */
package com.soldaria.estudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息平台
 */

public class Adapter5 extends BaseAdapter {

    public Context context;
    private ListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself, never copied; a null argument becomes an empty list.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter5(Context context, ListView mListView, ArrayList<Map<String, Object>> mList) {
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
        // Position is returned as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);

        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_5, parent, false);
                holder = new ViewHolder();
                holder.ivTitle = (ImageView) convertView.findViewById(R.id.iv_title);
                holder.ivRed = (ImageView) convertView.findViewById(R.id.iv_red);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf shows a missing title, detail or time as the text "null".
            holder.tvTitle.setText(String.valueOf(map.get("title")));
            holder.tvDetail.setText(String.valueOf(map.get("detail")));
            holder.tvTime.setText(String.valueOf(map.get("time")));
            // "imageUrl" holds a drawable resource id here
            int srcId = (int) map.get("imageUrl");
            holder.ivTitle.setBackgroundResource(srcId);


            // Only an unRead of exactly 1 shows the red marker; a missing key gives "null" and
            // hides it. Visibility is set in both branches because the row may be recycled.
            String issReadSign = String.valueOf(map.get("unRead"));
            if (issReadSign.equals("1")) {
                holder.ivRed.setVisibility(View.VISIBLE);
                holder.ivRed.setBackgroundResource(R.mipmap.dddd);
            }else{
                holder.ivRed.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views in the tag so reuse skips findViewById.
     */
    private static class ViewHolder {
        private ImageView ivTitle;
        private ImageView ivRed;
        private TextView tvTitle;
        private TextView tvDetail;
        private TextView tvTime;
    }


}
