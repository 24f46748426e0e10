/*
 * Binds a list of classes, each a map holding a className entry, to ListView rows made of a class
 * name and a checkbox. getView inflates item_6 for new rows, caches the two child views in a
 * ViewHolder tag and writes the class name on each call. A CheckInterface can be registered to
 * receive a position together with a checked flag.
 */
package com.soldaria.estudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 学生课程列表
 */

public class Adapter6 extends BaseAdapter {

    public Context context;
    private ListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Kept by reference from the caller; a null argument becomes an empty list.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter6(Context context, ListView mListView, ArrayList<Map<String, Object>> mList) {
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

    /**
     * Stores the callback and replaces any earlier one.
     */
    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    private CheckInterface checkInterface;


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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);

        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_6, parent, false);
                holder = new ViewHolder();
                holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf shows a missing className as the text "null".
            holder.tvClass.setText(String.valueOf(map.get("className")));
        }

        return convertView;
    }

    /**
     * Caches the name view and checkbox of one row.
     */
    private static class ViewHolder {
        private TextView tvClass;
        private CheckBox checkBox;
    }

    /**
     * Receives a row position and the checked state of that row's checkbox.
     */
    public  interface CheckInterface{
        void checkGroup(int position, boolean isChecked);
    }

}
