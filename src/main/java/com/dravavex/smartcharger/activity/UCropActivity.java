/*
 * Loads the picture named by the intent, keeps the first loaded bitmap as mSource and shows a
 * black and white copy at the seek bar's threshold. Each bar move redraws that copy from mSource.
 * On confirm, saveCrop maps the crop frame onto mSource with a matrix, draws it into an 88x48
 * bitmap, thresholds it, writes the PNG and inserts a CropImage row with the packed bits. mSource
 * and mColorInit together decide when BitmapColor must rebuild its buffers, so the preview and the
 * save path must keep them in step.
 */
package com.dravavex.smartcharger.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.dao.bean.CropImage;
import com.dravavex.smartcharger.util.LogUtil;
import com.dravavex.smartcharger.util.ToastUtil;
import com.heaton.baselib.base.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapColor;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 自定义图片的裁剪页：GalleryActivity用uCrop的Intent启动，输入、输出Uri在UCrop.EXTRA_INPUT_URI /
 * EXTRA_OUTPUT_URI里。图片按88:48裁剪，进度条(0..255)是黑白阈值，旋转按钮每次转90°。
 * 确定时把88x48的黑白图存成PNG（输出Uri的文件）并把每像素1位的528字节存进CROP_IMAGE表，
 * GalleryActivity在onRestart里重新读表并发送最新的一张。
 * 不设置RESULT_OK：请求码0和GalleryActivity的拍照请求码相同，RESULT_OK会被当成拍照结果。
 */
public class UCropActivity extends BaseActivity {
    /** 充电器屏幕的像素 */
    private static final int IMG_W = 88;
    /**
     * toBits packs 8 pixels a byte, so IMG_W must stay a multiple of 8 (88 / 8 = 11).
     */
    private static final int IMG_H = 48;

    @BindView(R.id.ucrop)
    UCropView mUCropView;
    @BindView(R.id.rotate)
    ImageView rotate;
    @BindView(R.id.sb_speed_255)
    SeekBar sbSpeed255;
    @BindView(R.id.rl_image_crop)
    RelativeLayout rlImageCrop;

    private GestureCropImageView mCropImageView;
    /**
     * Read once in bindData; saveCrop writes the PNG to its path.
     */
    private Uri mOutputUri;
    /** 加载出来的彩色原图，阈值每次都从它重新计算 */
    private Bitmap mSource;
    /** BitmapColor的缓冲是否属于mSource（保存时会被88x48的图占用） */
    private boolean mColorInit;

    @Override
    protected int layoutId() {
        return R.layout.activity_ucrop;
    }

    @Override
    protected void bindData() {
        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        mOutputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        mCropImageView = mUCropView.getCropImageView();
        // 88 / 48.0 ≈ 1.833, so the crop frame has the charger screen's shape.
        mCropImageView.setTargetAspectRatio(IMG_W / (float) IMG_H);
        mCropImageView.setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override
            public void onLoadComplete() {
                // Also called after a relayout, when the view already shows the black and white copy.
                if (mSource == null) {
                    // Taken only on the first completion, so later thresholds start from the
                    // colour image, not an already thresholded one.
                    mSource = mCropImageView.getViewBitmap();
                    showBlackWhite();
                }
            }

            @Override
            public void onLoadFailure(Exception e) {
                loadFailed(e);
            }

            @Override
            public void onRotate(float currentAngle) {
            }

            @Override
            public void onScale(float currentScale) {
            }
        });
        try {
            // A synchronous throw is handled like the onLoadFailure callback.
            mCropImageView.setImageUri(inputUri, mOutputUri);
        } catch (Exception e) {
            loadFailed(e);
        }
    }

    /**
     * Logs, shows a toast and closes the page without storing anything.
     */
    private void loadFailed(Exception e) {
        LogUtil.e("UCrop load: " + e.getMessage());
        ToastUtil.showToast("Picture  Error");
        finish();
    }

    @Override
    protected void bindListener() {
        sbSpeed255.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, from the user or from code, so the preview always
                // follows the bar.
                showBlackWhite();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the source turned black and white at the seek bar's threshold. BitmapColor's buffers
     * are built from the source once and reused while the bar moves.
     */
    private void showBlackWhite() {
        if (mSource != null) {
            // On the first call, and again after a save, !mColorInit is true and BitmapColor
            // rebuilds its buffers from mSource; later calls reuse them.
            mCropImageView.setImageBitmap(BitmapColor.setImageColor(mSource, !mColorInit, sbSpeed255.getProgress()));
            mColorInit = true;
        }
    }

    @OnClick({R.id.rl_image_crop, R.id.iv_crop_no, R.id.iv_crop_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_image_crop:
                // After the 90° turn the image may no longer cover the frame; wrapping scales and
                // moves it back over the crop bounds.
                mCropImageView.postRotate(90);
                mCropImageView.setImageToWrapCropBounds();
                break;
            case R.id.iv_crop_no:
                finish();
                break;
            case R.id.iv_crop_ok:
                // Ignored until the image has loaded, because saveCrop draws from mSource.
                if (mSource != null) {
                    saveCrop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the part of the source inside the crop frame into 88x48, thresholds it, writes the PNG
     * to the output file and stores it with its 1-bit data.
     */
    private void saveCrop() {
        // The image matrix maps the bitmap into the image view's padded area, while the crop
        // frame is in the overlay's coordinates (uCrop's CropImageView.setCropRect does the same
        // padding shift).
        RectF crop = mUCropView.getOverlayView().getCropViewRect();
        Matrix matrix = new Matrix(mCropImageView.getImageMatrix());
        // Example: padding left 16 and crop.left 40 give a shift of -24, so the frame's left edge
        // lands at x = 0.
        matrix.postTranslate(mCropImageView.getPaddingLeft() - crop.left, mCropImageView.getPaddingTop() - crop.top);
        // Example: a frame 880 px wide scales by 88 / 880 = 0.1, so it fills exactly 88 output
        // pixels.
        matrix.postScale(IMG_W / crop.width(), IMG_H / crop.height());
        Bitmap scaled = Bitmap.createBitmap(IMG_W, IMG_H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        // Parts of the frame not covered by the image stay white, so they come out as 0 bits.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mSource, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // true makes BitmapColor rebuild its buffers from this 88x48 bitmap.
        Bitmap bw = BitmapColor.setImageColor(scaled, true, sbSpeed255.getProgress());
        // Those buffers now belong to the small bitmap, so the next preview must rebuild from
        // mSource.
        mColorInit = false;

        // The output Uri must carry a file path; its file is overwritten.
        File file = new File(mOutputUri.getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bw.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e("UCrop save: " + e.getMessage());
            ToastUtil.showToast("Picture  Error");
            // On a write failure no row is inserted and the page stays open, so the user can try
            // again.
            return;
        }
        CropImage cropImage = new CropImage();
        cropImage.setImageUrl(file.getAbsolutePath());
        cropImage.setImageData(toBits(bw));
        // The insert gives cropImage its row id (see updateKeyAfterInsert).
        MainApplication.getDaoSession().getCropImageDao().insert(cropImage);
        finish();
    }

    /**
     * 1 bit a pixel, rows top to bottom, 11 bytes a row, the leftmost pixel in the highest bit;
     * a black pixel is 1. 88x48 gives 528 bytes.
     */
    private static byte[] toBits(Bitmap bw) {
        // 88 / 8 = 11 bytes a row; 11 * 48 = 528 bytes in all.
        int rowBytes = IMG_W / 8;
        byte[] data = new byte[rowBytes * IMG_H];
        for (int y = 0; y < IMG_H; y++) {
            for (int x = 0; x < IMG_W; x++) {
                // Only the red channel is tested; any pixel with red 0 counts as black.
                if (Color.red(bw.getPixel(x, y)) == 0) {
                    // Example: x = 10 in row 2 sets byte 2 * 11 + 1 = 23 with mask 0x80 >> 2 =
                    // 0x20.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
