/*
 * Binds a list of PersonChat items to rows inflated from item_chat, writing each item's chat time
 * and message into the row's two text views. It keeps the caller's list reference, so adding to
 * that list and then calling notifyDataSetChanged updates the display.
 */
package com.soldaria.estudy.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaria.estudy.R;

import java.util.List;

/**
 * 课堂聊天列表：每行一条消息的时间和内容
 */
public class ChatAdapter extends BaseAdapter {
    private Context context;
    private List<PersonChat> lists;

    public ChatAdapter(Context context, List<PersonChat> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also used as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its two texts are rewritten. findViewById
        // runs on every bind because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
        }
        PersonChat personChat = lists.get(position);
        ((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(personChat.getChatTime());
        ((TextView) convertView.findViewById(R.id.tv_chat_message)).setText(personChat.getChatMessage());
        return convertView;
    }
}
