/*
 * Reuses ImageListAdapter's cell: super.getView inflates or recycles it and sets the image and
 * highlight, and this adapter only adds the speed label on the selected cell.
 */
package com.dravavex.smartcharger.adatper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavex.smartcharger.R;

import java.util.List;

/**
 * 预设动画的网格：和预设图片一样显示并高亮选中项，选中项上另外显示当前速度。
 * setList换掉整个列表（旧固件只有三个动画）并刷新。
 */
public class AnimListAdapter extends ImageListAdapter {
    /** 0表示还没有设置过速度，这时不显示 */
    private int speed;

    public AnimListAdapter(Activity activity, List<Integer> list) {
        super(activity, list);
    }

    /**
     * The adapter keeps the given list itself, not a copy.
     */
    public void setList(List<Integer> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh; the label changes on the next getView.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        TextView tvSpeed = convertView.findViewById(R.id.tv_item_speed);
        // selectPosition -1 never matches, so nothing shows until a cell is selected.
        boolean show = position == selectPosition && speed > 0;
        tvSpeed.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            tvSpeed.setText(context.getString(R.string.item_speed, speed));
        }
        return convertView;
    }
}
