/*
 * Saves a shared image into the device gallery. The share button gets a file from
 * BitmapUtils.createExternalStoragePrivateFile, inserts it through MediaStore, asks the media
 * scanner to index the file's own path, and then shows a success toast. The back button closes the
 * screen.
 */
package com.dravavex.smartcharger.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.util.BitmapUtils;
import com.dravavex.smartcharger.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareActivity1xml extends AbsBaseActivity {
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_share;
    }

    @Override
    protected void onInitView() {
    }

    @Override
    protected void initLinsenter() {
        findViewById(R.id.button_backward).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.btn_share).setOnClickListener(v->{
            File file = BitmapUtils.createExternalStoragePrivateFile(mActivity);
            try {
                // Copies the file into the gallery under this title. If the file is missing, the
                // error is printed and no success toast is shown.
                MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), "shareQChanger.jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Besides the MediaStore copy made above, this broadcast asks the media scanner to
            // index the original file path.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            ToastUtil.showToast(getResources().getString(R.string.save_success));
        });
    }
}
