/*
 * Backs a list of office notices built from RequestBodyBean entries. Each row shows the title,
 * which is black with a dot when sReadSign is "0" and in the read colour otherwise, and the notice
 * date. For notices whose notice_receipt is "1", the row also shows whether a receipt_date exists.
 * upList only swaps the list, so the caller has to call notifyDataSetChanged to refresh the rows.
 */
package com.soldaria.estudy.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.teacher.entity.MessageOffceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公通知列表：未读显示圆点，需要回执的显示回执状态
 */
public class OffceMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MessageOffceBean.RequestBodyBean> list = new ArrayList<>();

    public OffceMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void upList(List<MessageOffceBean.RequestBodyBean> list) {
        // The given list is kept by reference, not copied, so later changes to it show on the next
        // getView.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each view below is set on every call, both to show and to hide, to
        // clear the previous row's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.t_item_message_offce, parent, false);
        }
        MessageOffceBean.RequestBodyBean bean = list.get(position);
        boolean unread = "0".equals(bean.getSReadSign());
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setText(bean.getNotice_title());
        title.setTextColor(convertView.getResources().getColor(unread ? R.color.black : R.color.t_read));
        convertView.findViewById(R.id.v_unread).setVisibility(unread ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getNotice_date());
        TextView receipt = (TextView) convertView.findViewById(R.id.tv_receipt);
        if ("1".equals(bean.getNotice_receipt())) {
            receipt.setVisibility(View.VISIBLE);
            // An empty or null receipt_date counts as not yet receipted.
            receipt.setText(TextUtils.isEmpty(bean.getReceipt_date()) ? "未回执" : "已回执");
        } else {
            receipt.setVisibility(View.GONE);
        }
        return convertView;
    }
}
