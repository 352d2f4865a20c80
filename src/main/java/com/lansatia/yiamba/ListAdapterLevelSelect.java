/*
 * Feeds a list widget with one row per ClassLevelSelect, showing the level number, its points and
 * those points as a percentage. getView inflates list_row_level_select only when no recycled row
 * is passed in, caches the three TextViews in a ViewHolder stored as the row's tag, and reuses
 * them on later calls. The percentage divides points by column 4 of the Main.levelPattern row
 * chosen by folding the level into the range 1 to 28.
 */
package com.lansatia.yiamba;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterLevelSelect extends BaseAdapter {
    private ArrayList<ClassLevelSelect> listData;
    private LayoutInflater layoutInflater;
    private Context context;

    static class ViewHolder {
        TextView TV_text;
        TextView TV_pososto;
        TextView TV_points;
    }

    public ListAdapterLevelSelect(Context context, ArrayList<ClassLevelSelect> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ClassLevelSelect element = listData.get(position);

        // Rows are inflated and their views looked up only once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_level_select, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.text);
            holder.TV_pososto = (TextView) convertView.findViewById(R.id.pososto);
            holder.TV_points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (element != null) {
            // levels repeat the 28 level patterns
            int levelCount = element.level;
            // Levels above 28 wrap: level 30 gives 2, level 56 gives 0, which is set to 28 below,
            // and level 28 itself is not reduced.
            if (element.level > 28) {
                levelCount = element.level % 28;
            }
            if (levelCount == 0) {
                levelCount = 28;
            }

            holder.TV_text.setText(context.getResources().getString(R.string.level) + " " + element.level);
            holder.TV_points.setText(context.getResources().getString(R.string.level_top_score) + " " + element.points);
            Log.d("error", "levelCountCorrect="+ levelCount);
            // The float cast keeps the fraction: 150 points over a pattern value of 200 gives 75,
            // and the int cast at display truncates, so 74.9 shows as 74%.
            float perc = ((float) element.points / Main.levelPattern[levelCount][4]) * 100f;
            Log.d("error", "------------------ levelCountCorrect="+ levelCount);
            holder.TV_pososto.setText((int)perc + "%");
        }
        else {
            holder.TV_text.setText("");
        }


        return convertView;
    }
}
