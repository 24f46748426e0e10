/*
 * Binds message records, each a string-keyed map, to rows of a MultiListView. Each row shows a
 * title, content, release time and an icon whose visibility follows the read flag. getView
 * inflates item_2 for new rows, caches the child views in a ViewHolder and rebinds every field on
 * each call, since rows are recycled. Each row's delete view gets a fresh listener that passes the
 * row position to the registered DeleteInterface and then calls notifyDataSetChanged, so the list
 * redraws from mList after the callback has run.
 */
package com.soldaria.estudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.view.MultiListView;
import com.soldaria.estudy.view.SliteDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息平台
 */

public class Adapter2 extends BaseAdapter {

    public Context context;
    private MultiListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself is kept, so a DeleteInterface that removes an entry from it is
     * reflected by getCount on the next redraw.
     */
    public ArrayList<Map<String, Object>> mList;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;
    private float x, ux;//x:手指按下时候的左边,ux:手抬起时候的坐标
    private Button curDel_btn;//当前显示的删除按钮
    private List<SliteDelete> slideDeleteArrayList = new ArrayList<SliteDelete>();

    public Adapter2(Context context, MultiListView mListView, ArrayList<Map<String, Object>> mList) {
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
     * Must be registered through setDeleteInterface before any delete view is clicked, because the
     * click handler calls it directly.
     */
    private DeleteInterface deleteInterface;

    public void setDeleteInterface(DeleteInterface deleteInterface) {
        this.deleteInterface = deleteInterface;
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
        // Ids equal positions, so they change after a deletion shifts the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Map<String, Object> map = mList.get(position);

        String imgUrl = String.valueOf(map.get("imageUrl"));
        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_2, parent, false);
                holder = new ViewHolder();
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
                holder.tvDelete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv1.setText(String.valueOf(map.get("title")));
            String content = String.valueOf(map.get("releaseContent"));
            // String.valueOf maps a missing or null value to the text "null", which is shown here
            // as empty text.
            if (content.equals("null")) {
                holder.tv2.setText("");
            }else{
                holder.tv2.setText(content);
            }
            holder.tv3.setText(String.valueOf(map.get("releaseTime")));

            holder.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String issReadSign = String.valueOf(map.get("sReadSign"));
            // Only a sReadSign of exactly 0 shows the icon; a missing key gives "null" and hides
            // it, as does any other value. Both branches set visibility so a recycled row never
            // keeps its previous state.
            if (issReadSign.equals("0")) {
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv1.setBackgroundResource(R.mipmap.dddd);
            }else{
                holder.iv1.setVisibility(View.GONE);
            }

            //===删除按钮被点击
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteInterface.deleteItem(position);
                    // Runs after the callback so the list rereads mList; if the callback removed
                    // entry 3 of 10, getCount returns 9 and the rows below move up by one.
                    notifyDataSetChanged();
                }
            });



        }

        return convertView;
    }

    /**
     * Holds a row's child views so lookups happen only at inflation.
     */
    private static class ViewHolder {
        private ImageView iv1;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;

        /**
         * 消息删除
         */
        private TextView tvDelete;
    }


    //删除接口类
    public  interface  DeleteInterface{
        void  deleteItem(int position);
    }
}
