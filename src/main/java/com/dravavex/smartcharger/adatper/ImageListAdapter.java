/*
 * Backs a grid of drawable resource ids, recycling cells and highlighting the cell at
 * selectPosition. Its fields are protected so AnimListAdapter can replace the list and read the
 * selection.
 */
package com.dravavex.smartcharger.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravavex.smartcharger.R;

import java.util.List;

/**
 * 预设图片的网格：列表项是mipmap资源id，选中的一项带高亮底色，-1表示没有选中。
 */
public class ImageListAdapter extends BaseAdapter {
    /** 选中项的底色 */
    static final int SELECT_COLOR = 0xFF01D758;

    protected final Context context;
    protected List<Integer> list;
    protected int selectPosition = -1;

    public ImageListAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Does not notify; the caller must refresh the grid to see the change.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list == null ? 0 : list.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.iv_item_image);
        // Each item is a drawable resource id, set directly on the image.
        image.setImageResource(list.get(position));
        // 0 is transparent, so a recycled cell loses an old highlight.
        image.setBackgroundColor(position == selectPosition ? SELECT_COLOR : 0);
        return convertView;
    }
}
