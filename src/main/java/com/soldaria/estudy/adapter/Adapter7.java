/*
 * Binds a list of classes to ListView rows made of a name and a checkbox whose state is read from
 * each map's check entry. getView inflates item_7 for new rows, caches the views in a ViewHolder
 * tag, sets the name and checkbox from the map and attaches a click listener. The listener reports
 * the new state to the registered CheckInterface. Because the map supplies the checked state on
 * every bind, the callback has to write the new value back under check for it to survive
 * scrolling.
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

public class Adapter7 extends BaseAdapter {

    public Context context;
    private ListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself; a null argument is replaced by an empty list.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    public Adapter7(Context context, ListView mListView, ArrayList<Map<String, Object>> mList) {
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

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    /**
     * Must be set before any checkbox is clicked, since the listener calls it directly.
     */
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);

        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_7, parent, false);
                holder = new ViewHolder();
                holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvClass.setText(String.valueOf(map.get("className")));
            // The cast and the unboxing in the if need a Boolean under check; a missing key throws
            // NullPointerException.
            Boolean check = (Boolean) map.get("check");
            if (check) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Replaced on each bind so the listener reports the position the recycled row now
            // shows. holder can be captured here because it is assigned exactly once on either
            // branch.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is this same checkbox, so this keeps the state the click has just toggled,
                    // and that state is passed on with the position; for example, ticking row 2
                    // calls checkGroup(2, true).
                    holder.checkBox.setChecked(((CheckBox) v).isChecked());
                    checkInterface.checkGroup(position, holder.checkBox.isChecked());
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView tvClass;
        private CheckBox checkBox;
    }

    /**
     * Implemented by the list owner to receive the row position and its new checked state.
     */
    public  interface CheckInterface{
        void checkGroup(int position, boolean isChecked);
    }

}
