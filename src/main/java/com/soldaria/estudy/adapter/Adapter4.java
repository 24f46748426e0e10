/*
 * Binds class information records to rows of a ListView. Each row shows the subject name, title,
 * grade name and time slot read from the record's map. getView inflates item_4 when no row is
 * offered for reuse and caches the four text views in a ViewHolder tag. It sets all four texts on
 * every call, so a recycled row shows only the current record.
 */
package com.soldaria.estudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 班级信息
 */

public class Adapter4 extends BaseAdapter {

    public Context context;
    private ListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, so edits to it show after notifyDataSetChanged; a
     * null argument is replaced with an empty list.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter4(Context context, ListView mListView, ArrayList<Map<String, Object>> mList) {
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
        // The id is just the position, so it is not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);

        String imgUrl = String.valueOf(map.get("imageUrl"));
        if (getCount() != 0) {
            // Inflation and view lookup happen only for new rows; a reused row brings its holder
            // through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_4, parent, false);
                holder = new ViewHolder();
                holder.tvSubjectName = (TextView) convertView.findViewById(R.id.tv_subjectName);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvGradeName = (TextView) convertView.findViewById(R.id.tv_gradeName);
                holder.tvTimeSlot = (TextView) convertView.findViewById(R.id.tv_timeSlot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each value passes through String.valueOf, so a key missing from the map shows as the
            // text "null" rather than failing.
            holder.tvSubjectName.setText(String.valueOf(map.get("subjectName")));
            holder.tvTitle.setText(String.valueOf(map.get("title")));
            holder.tvGradeName.setText(String.valueOf(map.get("gradeName")));
            holder.tvTimeSlot.setText(String.valueOf(map.get("timeSlot")));

        }

        return convertView;
    }

    /**
     * Holds the four text views of one row between binds.
     */
    private static class ViewHolder {
        private TextView tvSubjectName;
        private TextView tvTitle;
        private TextView tvGradeName;
        private TextView tvTimeSlot;

    }


}
