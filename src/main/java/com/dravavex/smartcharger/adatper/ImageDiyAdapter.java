/*
 * Backs the custom image grid; each cell decodes its picture from the stored file path and is
 * highlighted when its position equals selectPosition. It shares the highlight colour with
 * ImageListAdapter so both grids look the same.
 */
package com.dravavex.smartcharger.adatper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.dao.bean.CropImage;

import java.util.List;

/**
 * 自定义图片的网格：图片从CropImage.imageUrl的文件读取。
 * getItemId就是列表下标，GalleryActivity长按删除时用它。
 */
public class ImageDiyAdapter extends BaseAdapter {
    private final Context context;
    private final List<CropImage> list;
    /**
     * -1 matches no position, so no cell is highlighted.
     */
    private int selectPosition = -1;

    public ImageDiyAdapter(Context context, List<CropImage> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of a crash.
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
        String url = list.get(position).getImageUrl();
        // A missing file decodes to null and leaves the cell empty.
        image.setImageBitmap(url == null ? null : BitmapFactory.decodeFile(url));
        // 0 is transparent; it clears the highlight on a recycled cell.
        image.setBackgroundColor(position == selectPosition ? ImageListAdapter.SELECT_COLOR : 0);
        return convertView;
    }
}
