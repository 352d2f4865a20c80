/*
 * Feeds a list widget with one plain-text row per string, using list_row_text and a ViewHolder
 * kept in each row's tag so recycled rows skip inflation and view lookup.
 */
package com.lansatia.yiamba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterText extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    static class ViewHolder {
        TextView TV_text;
    }

    public ListAdapterText(Context context, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String text = listData.get(position);

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_text, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries are shown as empty text so a recycled row never keeps the previous string.
        if (text != null) {
            holder.TV_text.setText(text);
        } else {
            holder.TV_text.setText("");
        }

        return convertView;
    }
}
