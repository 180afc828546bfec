/*
 * Lets the user pick an image, a line of text or an animation and shows it on connected BLE
 * devices, with a display mode (fixed, left move, right move) and a speed. The radio groups and
 * seek bars set the shared fields type, mode, order, animOrder and speed, and each send reads
 * them. Devices with deviceVersion below 227 get a command carrying a 1-based preset index. Newer
 * devices get the full image or GIF bytes, loaded from assets by JsonUtil and uploaded by
 * ImgAgreement or GifAgreement, followed by a display command. Camera or album pictures go through
 * UCrop at 88x48, and onRestart re-reads the CropImage table and sends the newest entry when the
 * table has grown. Text is turned into bytes, saved as TextHistory and uploaded, with the static
 * isSending flag blocking overlapping text sends.
 */
package com.dravavex.smartcharger.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.dravavex.smar.GifAgreement;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.MessageEvent;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.adatper.AnimListAdapter;
import com.dravavex.smartcharger.adatper.ImageDiyAdapter;
import com.dravavex.smartcharger.adatper.ImageListAdapter;
import com.dravavex.smartcharger.adatper.TextAdapter;
import com.dravavex.smartcharger.bean.Gif;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.dao.bean.CropImage;
import com.dravavex.smartcharger.dao.bean.TextHistory;
import com.dravavex.smartcharger.data.DiyAgreement;
import com.dravavex.smartcharger.data.ImgAgreement;
import com.dravavex.smartcharger.data.Text1664;
import com.dravavex.smartcharger.data.TextAgreement;
import com.dravavex.smartcharger.util.ClickFilter;
import com.dravavex.smartcharger.util.FileUtils;
import com.dravavex.smartcharger.util.JsonUtil;
import com.dravavex.smartcharger.util.LogUtil;
import com.dravavex.smartcharger.util.ToastUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GalleryActivity extends AbsBaseActivity {

    private GridView lvImage;
    private GridView rvImage;
    private ImageView filePlus;
    private ImageView textSpin;
    private ImageView timePlus;
    private RadioGroup radioGroup;
    private ScrollView svImage;
    private RecyclerView reShow;
    private LinearLayout llText;
    private LinearLayout llImageControl;
    private RelativeLayout llAnimControl;
    private ImageButton back;
    private TextView tvDiy;
    private TextView tvYus;
    private GridView lvAnim;

    private RadioGroup rbType;
    private EditText etText;
    private SeekBar sbSpeedImage;
    private SeekBar sbSpeedAnim;

    /**
     * Drawable ids for the preset image grid, in the same order as defaulutImageKey, so one grid
     * position indexes both lists.
     */
    public static final List<Integer> defaulutImageList = Arrays.asList(R.mipmap.picture_01,
            R.mipmap.picture_02,
            R.mipmap.picture_03,
            R.mipmap.picture_04,
            R.mipmap.picture_05,
            R.mipmap.picture_06);

    /**
     * Asset names for the preset images; on newer firmware, position N loads "png/" plus the entry
     * at N through JsonUtil.
     */
    public static final List<String> defaulutImageKey = Arrays.asList("picture_01",
            "picture_02",
            "picture_03",
            "picture_04",
            "picture_05",
            "picture_06");
    /**
     * pixel： 4888
     */
    public static final List<String> defaulutAnimKey = Arrays.asList("animation_4888_01",
            "animation_4888_02",
            "animation_4888_03",
            "animation_4888_04",
            "animation_4888_05",
            "animation_4888_06",
            "animation_4888_07");

    /**
     * Filled by upState: three entries below version 227, and all seven otherwise. Only the
     * seven-entry case lines up one to one with defaulutAnimKey, and that is the only case where a
     * grid position indexes the key list.
     */
    public static List<Integer> defaulutAnimList;
    private TextAdapter textAdapter;

    /**
     * Request codes that route results in onActivityResult. startCropActivity also starts UCrop
     * with request code 0.
     */
    private static final int CAMERA_REQUEST_CODE = 0;
    private static final int GALLERY_REQUEST_CODE = 110;

    private static final int REQUEST_CAMERA_PERMISSIONS = 1111;
    private static final int REQUEST_WRITE_PERMISSIONS = 2222;
    private String mTempPhotoPathclone;

    private ImageListAdapter imageAdapter;
    private ImageDiyAdapter imageDiyAdapter;

    /**
     * Content type sent as the first argument of BleProtocol.sendCommand: 1 for image, 3 (0x03)
     * for text, 2 (0x02) for animation, set by the radioGroup listener.
     */
    private byte type = 1;
    /**
     * Display mode from rbType: 1 fixed, 2 left move, 3 right move. It is read at send time,
     * including inside upload callbacks.
     */
    private byte mode = 1;
    /**
     * 预设下标
     **/
    private int order = -1;
    /**
     * Value from 1 up to progress/10, shared by both seek bars and written back to them as speed *
     * 10 when the tab changes.
     */
    private int speed = 5;
    /**
     * 预设动画下标
     **/
    private int animOrder = -1;
    /**
     * The list object handed to imageDiyAdapter, so it is changed in place (clear, addAll, remove)
     * and never replaced.
     */
    private List<CropImage> imageList;
    /**
     * Bytes of the image last selected. The image speed bar re-uploads them when order is -1.
     */
    private static byte[] imageData;
    /**
     * Animation last loaded from assets on newer firmware. The animation speed bar re-uploads it,
     * and does nothing while it is null.
     */
    private static Gif gif;
    /**
     * Text last sent by sendText. null forces a new upload even for the same text, and an
     * unchanged value makes sendText send only the display command.
     */
    private String content;
    /**
     * Toggled by textSpin and sent as byte 0x01 when true, 0x02 when false.
     */
    private boolean spinFlag = true;
    private List<TextHistory> textData;
    private AnimListAdapter animListAdapter;
    /**
     * True when the device reports a version below 227. It decides between index commands and byte
     * uploads throughout.
     */
    private boolean isNoNew;
    /**存储之前的图片数量*/
    private int size;
    private JsonUtil jsonUtil;
    /**
     * Shared across instances because it is static. It is set in the text click handler and
     * cleared when a text send finishes, is skipped or its dialog is dismissed.
     */
    public static boolean isSending = false;

    @Override
    protected void bindView() {
        super.bindView();
        // Registration here is matched by the unregister in onDestroy. Without that unregister,
        // the bus would keep delivering events to a finished activity.
        EventBus.getDefault().register(this);
        back = findViewById(R.id.button_backward);
        filePlus = findViewById(R.id.button_file);
        timePlus = findViewById(R.id.button_time);
        textSpin = findViewById(R.id.button_text);
        radioGroup = findViewById(R.id.radio_group);
        svImage = findViewById(R.id.sv_image);
        tvDiy = findViewById(R.id.tv_diy);
        tvYus = findViewById(R.id.tv_yus);
        rbType = findViewById(R.id.rb_type);
        rvImage = findViewById(R.id.rv_image);
        lvImage = findViewById(R.id.lv_image);
        llText = findViewById(R.id.ll_text);
        reShow = findViewById(R.id.re_text);
        lvAnim = findViewById(R.id.lv_anim);
        etText = findViewById(R.id.et_text);
        sbSpeedImage = findViewById(R.id.sb_speed_image);
        sbSpeedAnim = findViewById(R.id.sb_speed_anim);
        llAnimControl = findViewById(R.id.ll_anim_control);
        llImageControl = findViewById(R.id.ll_image_control);


    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        upState();
        animListAdapter.setList(defaulutAnimList);

    }

    private void upState() {
        // Reads deviceVersion each time, so the result follows the currently reported device. The
        // time button is hidden on older devices.
        isNoNew = BleManager.getInstance().deviceVersion < 227;
        if (isNoNew) {
            timePlus.setVisibility(View.GONE);
            defaulutAnimList = Arrays.asList(R.mipmap.animation_4888_01,
                    R.mipmap.animation_4888_05,
                    R.mipmap.animation_4888_07);
        } else {
            timePlus.setVisibility(View.VISIBLE);
            defaulutAnimList = Arrays.asList(R.mipmap.animation_4888_01,
                    R.mipmap.animation_4888_02,
                    R.mipmap.animation_4888_03,
                    R.mipmap.animation_4888_04,
                    R.mipmap.animation_4888_05,
                    R.mipmap.animation_4888_06,
                    R.mipmap.animation_4888_07);
        }

    }

    @Override
    protected void onInitView() {
        // Runs before the adapters are built, so defaulutAnimList is non-null when AnimListAdapter
        // receives it.
        upState();
        // 重置VM策略，允许向相机传递file://Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // Rows are reversed so the last row returned comes first. The "custom" and "preset"
        // headers show only when at least one cropped image exists.
        imageList = MainApplication.getDaoSession().queryBuilder(CropImage.class).list();
        if (imageList != null && imageList.size() > 0) {
            Collections.reverse(imageList);
            tvDiy.setVisibility(View.VISIBLE);
            tvYus.setVisibility(View.VISIBLE);
        } else {
            tvDiy.setVisibility(View.GONE);
            tvYus.setVisibility(View.GONE);
        }


        imageAdapter = new ImageListAdapter(mActivity, defaulutImageList);
        lvImage.setAdapter(imageAdapter);

        animListAdapter = new AnimListAdapter(getActivity(), defaulutAnimList);
        lvAnim.setAdapter(animListAdapter);


        // Shares the imageList reference, so later in-place changes appear after
        // notifyDataSetChanged.
        imageDiyAdapter = new ImageDiyAdapter(mActivity, imageList);

        textData = MainApplication.getDaoSession().queryBuilder(TextHistory.class).list();
        rvImage.setAdapter(imageDiyAdapter);
        // A click on a saved text is ignored while isSending is set. Clearing content forces a
        // full upload even when the text matches the last one. The bytes passed in are replaced by
        // sendText's own conversion unless that conversion throws.
        textAdapter = new TextAdapter(textData, new TextAdapter.TextEvent() {
            @Override
            public void click(String str, byte[] bytes) {
                if (isSending) {
                    LogUtil.d("TextSend: 点击太快");
                    return;
                }
                isSending = true;
                etText.setText(str);
                content = null;
                sendText(bytes);

            }

            @Override
            public void longClick(TextHistory history) {
                isDeleteText(history);
            }
        });
        // Reverse layout places item 0 at the bottom of the list.
        reShow.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, true));
        reShow.setAdapter(textAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (imageList != null) {
            // Snapshot of the count before the reload. A larger count afterwards means a new
            // cropped image arrived while the activity was stopped.
            size = imageList.size();
        }

        imageList.clear();
        List<CropImage> cropImages = MainApplication.getDaoSession().queryBuilder(CropImage.class).list();

        if (cropImages != null && cropImages.size() > 0) {
            Collections.reverse(cropImages);
            imageList.addAll(cropImages);
            tvDiy.setVisibility(View.VISIBLE);
            tvYus.setVisibility(View.VISIBLE);
        } else {
            tvDiy.setVisibility(View.GONE);
            tvYus.setVisibility(View.GONE);
        }
        imageDiyAdapter.notifyDataSetChanged();

        // When the list has grown, the first entry is treated as the new image. The preset
        // selection is cleared, order is set to -1 so speed changes re-upload imageData, and the
        // bytes are sent to every connected device with a progress dialog.
        if (imageList != null && imageList.size() > 0 && size < imageList.size()) {
            imageAdapter.setSelectPosition(-1);
            imageAdapter.notifyDataSetChanged();

            imageDiyAdapter.setSelectPosition(0);
            imageDiyAdapter.notifyDataSetChanged();
            order = -1;
            imageData = imageList.get(0).getImageData();
            for (BleDevice device : BleManager.getInstance().getConnectedDevices()) {
                sendDiyImage(device, imageData, true);
            }


        }


    }

    @Override
    protected void initLinsenter() {

        back.setOnClickListener(v -> finish());

        filePlus.setOnClickListener(v -> {
            // ClickFilter.filter() returning true means the click came too soon after the last one
            // and is dropped.
            if (ClickFilter.filter()) {
                return;
            }
            PictureChoiceDialog.show(GalleryActivity.this, new PictureChoiceDialog.Event() {
                @Override
                public void album() {
                    pickFromAlbum();
                }

                @Override
                public void photograph() {
                    takePhoto();
                }
            });
        });

        timePlus.setOnClickListener(v -> {
            if (ClickFilter.filter()) {
                return;
            }
            TimeChoiceDialog.show(GalleryActivity.this);
        });

        // Switching tabs only changes visibility and type, and syncs the seek bar to the shared
        // speed (speed 3 shows progress 30). Nothing is sent until the user picks something.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_image:
                    lvAnim.setVisibility(View.GONE);
                    llAnimControl.setVisibility(View.GONE);
                    textSpin.setVisibility(View.GONE);
                    llText.setVisibility(View.GONE);
                    svImage.setVisibility(View.VISIBLE);
                    llImageControl.setVisibility(View.VISIBLE);
                    filePlus.setVisibility(View.VISIBLE);
                    sbSpeedImage.setProgress(speed * 10);
                    type = 1;
                    break;
                case R.id.rb_text:
                    svImage.setVisibility(View.GONE);
                    llImageControl.setVisibility(View.VISIBLE);
                    filePlus.setVisibility(View.GONE);
                    llAnimControl.setVisibility(View.GONE);
                    lvAnim.setVisibility(View.GONE);
                    textSpin.setVisibility(View.VISIBLE);
                    llText.setVisibility(View.VISIBLE);
                    sbSpeedImage.setProgress(speed * 10);
                    etText.setText("");
                    // An empty string rather than null: the first sendText on this tab compares
                    // against it and uploads any non-empty text.
                    content="";
                    type = 0x03;
                    break;
                case R.id.rb_anim:
                    svImage.setVisibility(View.GONE);
                    llImageControl.setVisibility(View.GONE);
                    filePlus.setVisibility(View.GONE);
                    textSpin.setVisibility(View.GONE);
                    llText.setVisibility(View.GONE);
                    llAnimControl.setVisibility(View.VISIBLE);
                    lvAnim.setVisibility(View.VISIBLE);
                    sbSpeedAnim.setProgress(speed * 10);
                    type = 0x02;
                    break;
                default:
                    break;
            }
        });


        rbType.setOnCheckedChangeListener((group, checkedId) -> {
            // A filtered change puts the radio check back on the stored mode, so the visible
            // choice matches what the device shows. An unknown mode keeps the new check.
            if (ClickFilter.filter()) {
                switch (mode) {
                    case 1:
                        group.check(R.id.rb_fixation);
                        break;
                    case 2:
                        group.check(R.id.rb_left_move);
                        break;
                    case 3:
                        group.check(R.id.rb_right_move);
                        break;
                    default:
                        group.check(checkedId);
                        break;
                }
                return;
            }
            switch (checkedId) {
                case R.id.rb_fixation:
                    mode = 1;
                    break;
                case R.id.rb_left_move:
                    mode = 2;
                    break;
                case R.id.rb_right_move:
                    mode = 3;
                    break;
            }
            // In text mode the new mode goes through sendText. With unchanged text, that sends
            // only the text display command.
            if (type == 3) {
                sendText(null);
                return;
            }
            // order -1 means a custom or uploaded image is active, so only the DIY display command
            // with the new mode is sent. Otherwise the preset command carries type and the 1-based
            // index.
            if (order == -1) {
                BleProtocol.sendDiyCommand(mode, (byte) speed);
            } else {
                BleProtocol.sendCommand(type, (byte) order, mode, (byte) speed);
            }
        });


        sbSpeedImage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is divided by 10 and floored at 1. For example, progress 37 gives 3,
                // and progress 5 gives 0, which becomes 1.
                speed = seekBar.getProgress() / 10 == 0 ? 1 : seekBar.getProgress() / 10;
                if (type == 3) {
                    sendText(null);
                    return;
                }
                if (order == -1) {
                    // Re-uploads the current image bytes to every connected device without a
                    // progress dialog, because sendDiyImage finishes with a display command
                    // carrying the new speed.
                    for (BleDevice device : BleManager.getInstance().getConnectedDevices()) {
                        sendDiyImage(device, imageData, false);
                    }
                } else {
                    BleProtocol.sendCommand(type, (byte) order, mode, (byte) speed);
                }
            }
        });
        sbSpeedAnim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                speed = seekBar.getProgress() / 10 == 0 ? 1 : seekBar.getProgress() / 10;
                // Older firmware needs a preset animation index before a speed change can be sent.
                // Newer firmware re-uploads the whole GIF to the last device and then sends the
                // DIY command with mode byte 0x01.
                if (isNoNew) {
                    if (animOrder == -1) {
                        ToastUtil.showToast(R.string.no_empty_text);
                        return;
                    }
                    BleProtocol.sendCommand(type, (byte) animOrder, mode, (byte) speed);
                    animListAdapter.setSpeed(speed);
                    animListAdapter.notifyDataSetChanged();
                } else {
                    if (gif == null) {
                        return;
                    }
                    GifAgreement.INSTANCE.sendGif(
                            BleManager.getInstance().getLastBleDevice(),
                            gif.getData(),
                            gif.getSize(),
                            gif.getCrc32(),
                            new GifAgreement.GifAgreementListener() {
                                @Override
                                public void onFinishSend(BleDevice device) {
                                    BleProtocol.sendDiyCommand((byte) 0x01, (byte) speed);
                                }

                                @Override
                                public void onSchedule(int count, float percent) {

                                }
                            });
                }

            }
        });

        rvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a custom image clears the preset grid's selection, sets order to -1
                // and uploads that image's stored bytes to each connected device.
                if (ClickFilter.filter()) return;
                imageAdapter.setSelectPosition(-1);
                imageAdapter.notifyDataSetChanged();

                imageDiyAdapter.setSelectPosition(position);
                imageDiyAdapter.notifyDataSetChanged();
                order = -1;
                imageData = (imageList.get(position).getImageData());
                for (BleDevice device : BleManager.getInstance().getConnectedDevices()) {
                    sendDiyImage(device, imageData, true);
                }


            }


        });
        rvImage.setOnItemLongClickListener((parent, view, position, id) -> {

            // The adapter's item id is used as the index into imageList for deletion.
            isDelete((int) id);
            return true;
        });

        lvImage.setOnItemClickListener((parent, view, position, id) -> {
            if (ClickFilter.filter()) return;
            imageDiyAdapter.setSelectPosition(-1);
            imageDiyAdapter.notifyDataSetChanged();

            imageAdapter.setSelectPosition(position);

            // Older firmware gets a 1-based preset number; position 2 sends order 3. Newer
            // firmware gets the image bytes from the asset, which are also kept in imageData for
            // later speed changes.
            if (isNoNew) {
                order = position + 1;
                BleProtocol.sendCommand(type, (byte) order, mode, (byte) speed);
            }else {
                runOnUiThread(() -> showProgressDialog(getString(R.string.setUp)));
                if (jsonUtil == null) {
                    jsonUtil = new JsonUtil();
                }

                imageData = jsonUtil.jsonToList(MainApplication.getContext(), "png/" + defaulutImageKey.get(position), byte[].class);
                // The upload goes only to the last BLE device. When it finishes, the dialog closes
                // and the DIY display command applies the current mode and speed.
                ImgAgreement.INSTANCE.sendImg(BleManager.getInstance().getLastBleDevice(), imageData, new ImgAgreement.DiyAgreementListener() {
                    @Override
                    public void onFinishSend(BleDevice device) {
                        runOnUiThread(() -> dismissProgressDialog());
                        BleProtocol.sendDiyCommand(mode, (byte) speed);
                    }

                    @Override
                    public void onSchedule(int count, float total) {
                        // Percent truncated to two decimals. With count 3 and total 7: 3/7*10000 =
                        // 4285.7, which truncates to 4285, then 42.85.
                        float value = ((int) (count / total * 10000f)) / 100f;
                        runOnUiThread(() -> showProgressDialog(getString(R.string.setUp) + "：" + value + "%"));
                    }
                });
            }


            imageAdapter.notifyDataSetChanged();


        });

        lvAnim.setOnItemClickListener((parent, view, position, id) -> {
            if (ClickFilter.filter()) return;

            animListAdapter.setSelectPosition(position);
            animListAdapter.notifyDataSetChanged();
            // Older firmware takes a 1-based preset animation index. Newer firmware loads the GIF
            // from "gif/" plus the key at this position; if that load returns null, nothing is
            // sent.
            if (isNoNew){
                animOrder = position + 1;
                BleProtocol.sendCommand(type, (byte) animOrder, mode, (byte) speed);
            }else {
                if (jsonUtil == null){
                    jsonUtil = new JsonUtil();
                }

                gif = jsonUtil.jsonToList(MainApplication.getContext(), "gif/" + defaulutAnimKey.get(position), Gif.class);

                if (gif == null) {
                    return;
                }

                // The progress dialog opens only when a last device exists, but sendGif is called
                // with the device either way.
                BleDevice device = BleManager.getInstance().getLastBleDevice();
                if (device != null) {
                    runOnUiThread(() -> showProgressDialog(getString(R.string.setUp)));
                }
                GifAgreement.INSTANCE.sendGif(
                        device,
                        gif.getData(),
                        gif.getSize(),
                        gif.getCrc32(),
                        new GifAgreement.GifAgreementListener() {
                            @Override
                            public void onFinishSend(BleDevice device) {
                                runOnUiThread(() -> dismissProgressDialog());
                                BleProtocol.sendDiyCommand((byte) 0x01, (byte) speed);
                            }

                            @Override
                            public void onSchedule(int count, float total) {
                                float value = ((int) (count / total * 10000f)) / 100f;
                                runOnUiThread(() -> showProgressDialog(getString(R.string.setUp) + "：" + value + "%"));
                            }
                        });
            }

        });


        // Opens an input dialog seeded with the current text. An empty result shows a toast and
        // clears isSending; anything else goes to sendText.
        etText.setOnClickListener(v -> new InputBoxDialog(mActivity, etText.getText().toString(), s -> {
            etText.setText(s);
            if (etText.getText().toString().equals("")) {
                ToastUtil.showToast(getString(R.string.no_empty_text));
                isSending = false;
                return;
            }
            sendText(null);
        }).show());

        textSpin.setOnClickListener(v -> {
            // Flipping the spin direction with the same text resends only the text display
            // command.
            spinFlag = !spinFlag;
            sendText(null);
        });
    }

    private void sendText(byte[] bytes) {

        // If the text is unchanged since the last send, only the display command (mode, spin
        // direction, speed) is resent, with no new bitmap upload. The busy flag isSending is cleared right
        // away because no transfer will call back.
        if (content != null && content.equals(etText.getText().toString())) {

            BleProtocol.sendTextCommand(mode, (byte) (spinFlag ? 0x01 : 0x02), (byte) speed);
            isSending = false;
            return;
        }
        // From here on the text counts as sent, so a repeat call with the same text takes the
        // early return above.
        content = etText.getText().toString();
        // The dismiss callback of the progress dialog also clears isSending, so a cancelled send does not
        // leave further text clicks blocked.
        showProgressDialog(MainApplication.getInstance().getCurActivity(), getString(R.string.setUp), () -> isSending = false);
        TextHistory history = new TextHistory();
        LogUtil.d("TextSend: 开始第一次解析-》" + System.currentTimeMillis());
        try {
            // Converts the text to device bytes. If the encoding throws, bytes keeps the caller's
            // value, which is null on every path except a history click.
            bytes = TextAgreement.byteChange(Text1664.getStringBytes(content));
            LogUtil.d("TextSend: 开始第一次解析成功-》" + System.currentTimeMillis());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        history.setText(content);
        // On a constraint violation, the same entity is deleted and inserted again.
        try {
            MainApplication.getDaoSession().insert(history);
        } catch (SQLiteConstraintException e) {
            MainApplication.getDaoSession().delete(history);
            MainApplication.getDaoSession().insert(history);
        }
        // Refills the existing textData list in place, because textAdapter holds that same object.
        textData.clear();
        textData.addAll(MainApplication.getDaoSession().queryBuilder(TextHistory.class).list());
        textAdapter.notifyDataSetChanged();
        // The progress callback reports scale as a percentage. Completion sends the text display
        // command and clears isSending on the UI thread.
        for (BleDevice device : BleManager.getInstance().getConnectedDevices()) {
            TextAgreement.getInstance().sendTextTo1664(device, content, bytes, new TextAgreement.TextAgreementListener() {
                @Override
                public void onFinishSend(BleDevice device, int result) {
                    BleProtocol.sendTextCommand(mode, (byte) (spinFlag ? 0x01 : 0x02), (byte) speed);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSending = false;
                            dismissProgressDialog();
                        }
                    });

                }

                @Override
                public void onSchedule(float scale) {
                    runOnUiThread(() -> showProgressDialog(getString(R.string.setUp) + "：" + scale + "%"));
                }
            });
            // Only the first connected device gets the text.
            break;

        }
        // With no device connected nothing calls back, so the dialog is closed here; its dismiss
        // callback clears isSending.
        if (BleManager.getInstance().getConnectedDevices().isEmpty()) {
            dismissProgressDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the system permission dialog, the action that asked for the permissions is retried
        // only when they are all granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 获取权限
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            if (hasCameraPermissions()) {
                takePhoto();
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSIONS) {
            if (hasWritePermissions()) {
                pickFromAlbum();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTempPhotoPathclone", mTempPhotoPathclone);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTempPhotoPathclone = savedInstanceState.getString("mTempPhotoPathclone");
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any result other than RESULT_OK is ignored. Album results hand their content Uri to the
        // cropper, and camera results hand over a file Uri for the path chosen in takePhoto.
        switch (requestCode) {
            case GALLERY_REQUEST_CODE:
                if (data != null) {
                    startCropActivity(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The camera writes to the path chosen in takePhoto; the field is kept in the
                // saved state in case the process is killed while the camera is in front.
                startCropActivity(Uri.fromFile(new File(mTempPhotoPathclone)));
                break;
            default:
                break;
        }

    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Check camera permission
        if (!hasCameraPermissions()) {
            requestCameraPermissions();
            return;
        }
        // Walks up from the app's external files directory until the path no longer contains
        // "/Android". For example, /storage/emulated/0/Android/data/pkg/files ends at
        // /storage/emulated/0, and the photo goes to its Pictures folder under a millisecond
        // timestamp name.
        File externalFilesDir = getExternalFilesDir(null);
        do {
            Objects.requireNonNull(externalFilesDir);
            externalFilesDir = externalFilesDir.getParentFile();
            Objects.requireNonNull(externalFilesDir);

        } while (externalFilesDir.getAbsolutePath().contains("/Android"));

        Objects.requireNonNull(externalFilesDir);
        mTempPhotoPathclone = externalFilesDir.getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + System.currentTimeMillis() + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPathclone)));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private boolean hasCameraPermissions() {

        // The camera path needs camera plus both storage permissions; missing any one of them
        // triggers the request.
        return EasyPermissions.hasPermissions(this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 获取摄像头权限
     */
    private void requestCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Takes the photo directly when all three permissions are already held, and otherwise asks
        // for them with the tip text as rationale.
        if (hasCameraPermissions()) {
            takePhoto();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.tip), REQUEST_CAMERA_PERMISSIONS, perms);
        }

    }

    /**
     * 获取读写权限  查看本地相册
     */
    private void pickFromAlbum() {
        if (!hasWritePermissions()) {
            requestWritePermissions();
        } else {
            // Opens a picker over external image media. The chosen Uri comes back under
            // GALLERY_REQUEST_CODE.
            Intent xuanzeIntent = new Intent(Intent.ACTION_PICK, null);
            xuanzeIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(xuanzeIntent, GALLERY_REQUEST_CODE);
        }

    }

    private boolean hasWritePermissions() {
        return EasyPermissions.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * EasyPermissions calls this method again once REQUEST_WRITE_PERMISSIONS is granted, and that
     * call then opens the album.
     */
    @AfterPermissionGranted(REQUEST_WRITE_PERMISSIONS)
    private void requestWritePermissions() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasWritePermissions()) {
            pickFromAlbum();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.tip), REQUEST_WRITE_PERMISSIONS, perms);
        }
    }


    /**
     * Deletion happens only after the non-cancelable dialog is confirmed. It removes the DAO row
     * by id, deletes the file at the stored image URL, removes the list entry and hides both
     * headers when the list becomes empty.
     */
    protected void isDelete(final int position) {
        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(getResources().getString(R.string.reminder)).setMessage(R.string.delete_tip).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.getDaoSession().getCropImageDao().deleteByKey(imageList.get(position).getId());
                deleteSingleFile(imageList.get(position).getImageUrl());
                imageList.remove(position);
                if (imageList != null && imageList.size() <= 0) {
                    tvDiy.setVisibility(View.GONE);
                    tvYus.setVisibility(View.GONE);

                } else {
                    tvDiy.setVisibility(View.VISIBLE);
                    tvYus.setVisibility(View.VISIBLE);

                }
                imageDiyAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * After confirmation, removes the history row from the database and from the shared textData
     * list, then refreshes the list.
     */
    protected void isDeleteText(final TextHistory history) {
        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(getResources().getString(R.string.reminder)).setMessage(R.string.delete_tip_text).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.getDaoSession().delete(history);
                textData.remove(history);
                textAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns false when the path does not exist or is a directory. Otherwise it returns
     * File.delete's result.
     */
    public static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * A null payload shows a toast and uploads nothing. Older firmware uses DiyAgreement, which
     * also reports errors; newer firmware uses ImgAgreement. Both end with the DIY display
     * command, which reads mode and speed at completion time.
     */
    public void sendDiyImage(BleDevice device, byte[] value, boolean hasProgress) {

        if (null == value) {
            ToastUtil.showToast(R.string.no_empty_text);
            return;
        }
        if (hasProgress) {
            runOnUiThread(() -> showProgressDialog(getString(R.string.setUp)));
        }
        if (isNoNew){
            DiyAgreement.getInstance().sendDiy(device, value, new DiyAgreement.DiyAgreementListener() {
                @Override
                public void onFinishSend(BleDevice device) {
                    runOnUiThread(() -> dismissProgressDialog());
                    BleProtocol.sendDiyCommand(mode, (byte) speed);
                }

                @Override
                public void onSchedule(float scale) {
                    runOnUiThread(() -> showProgressDialog(getString(R.string.setUp) + "：" + scale + "%"));
                }

                @Override
                public void onError(BleDevice device) {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        ToastUtil.showToast(R.string.state_tip);
                    });
                }
            });
        }else{
            ImgAgreement.INSTANCE.sendImg(device, value, new ImgAgreement.DiyAgreementListener() {
                @Override
                public void onFinishSend(BleDevice device) {
                    runOnUiThread(() -> dismissProgressDialog());
                    BleProtocol.sendDiyCommand(mode, (byte) speed);
                }

                @Override
                public void onSchedule(int count, float total) {
                    // Truncated two-decimal percentage of count / total. Example: count 2 of 8
                    // gives 25.0.
                    float percent = ((int) (count / total * 10000f)) / 100f;
                    runOnUiThread(() -> showProgressDialog(getString(R.string.setUp) + "：" + percent + "%"));
                }
            });
        }

    }

    public void startCropActivity(Uri uri) {
        // Rejects any Uri whose resolved path cannot be decoded as a bitmap before starting the
        // cropper.
        if (BitmapFactory.decodeFile(FileUtils.getPath(GalleryActivity.this, uri))==null){
            ToastUtil.showToast("Picture  Error");
            return;
        }
        // The crop is fixed to an 88:48 aspect ratio and at most 88x48 pixels, saved as
        // full-quality PNG in the cache directory under a timestamped name.
        int imgW = 88;
        int imgH = 48;
        String destinationFileName = "cropImage";
        destinationFileName += System.currentTimeMillis() + ".png";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setCropFrameColor(0);
        options.setShowCropGrid(false);
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        // The UCrop intent is redirected to the app's UCropActivity class and started with request
        // code 0.
        mActivity.startActivityForResult(UCrop.of(uri, destinationUri).withAspectRatio(imgW, imgH).withMaxResultSize(imgW, imgH).withOptions(options).getIntent(mActivity).setClass(mActivity, UCropActivity.class), 0);
    }

    /**
     * Splits data into frames of 135 bytes: byte 0x84, the command type, a 1-based frame counter
     * stored as a byte, then 132 data bytes. For example, 264 bytes give two frames, and frame 2
     * copies data[132..263].
     */
    private List<byte[]> getSendData(byte[] data, int commandType) {
        List<byte[]> sendDataList = new ArrayList<>();
        // Only lengths that are an exact multiple of 132 are split. For any other length, the
        // returned list is empty.
        if (data.length % 132 == 0) {
            int packNum = data.length / 132;
            LogUtil.d("frameTotal：" + packNum);
            int addrNum = 0;
            int count = 0;
            while (count < packNum) {
                byte[] buff = new byte[135];
                addrNum += 132;
                buff[0] = (byte) 0x84;
                buff[1] = (byte) commandType;

                buff[2] = (byte) ++count;
                System.arraycopy(data, addrNum - 132, buff, 3, buff.length - 3);//拷贝数组
                sendDataList.add(buff);
            }
        } else {
            new RuntimeException("frameTotal不能整除");
        }
        return sendDataList;
    }

}
