/*
 * Shows a full-screen, transparent menu dialog with the app version, a clickable privacy-policy
 * link and rows that open the gallery, settings, share and device screens. onCreate inflates the
 * layout and configures the window, then calls bindData and bindListener. bindData shows or hides
 * the gallery row based on the most recently connected BLE device, and bindListener routes row
 * clicks to onViewClicked. Each row click closes the dialog, tells the RlEvent callback, then
 * starts the matching activity with the stored context.
 */
package com.dravavex.smartcharger.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.util.AppUtils;
import com.dravavex.smartcharger.util.ClickFilter;

import java.util.List;

// 自定义更多弹窗
public class MenuDialog extends Dialog {

    /**
     * Set only by the three-argument constructor; with the one-argument constructor both context
     * and event stay null, and any row click other than the root reaches them.
     */
    private Context context;
    private RlEvent event;
    private RelativeLayout rlGallery;
    private TextView version;

    public MenuDialog(Context context) {
        super(context);
    }

    public MenuDialog(Context context, int themeResId, RlEvent event) {
        super(context, themeResId);
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        version = findViewById(R.id.version);
        String versionName = AppUtils.getVersionName( getContext());
        // Html.fromHtml renders the version, a grey separator and an anchor whose text is the
        // localized policy label.
        version.setText(Html.fromHtml("V" +versionName + "  <font color='#6e6e6e'>|</font>  <a href=http://www.charger-vendor.example/policy.html>"
                + getContext().getString(R.string.tip_private) + "</a>"));
        // Without LinkMovementMethod the anchor would render but would not respond to taps.
        version.setMovementMethod(LinkMovementMethod.getInstance());
        setTranslucentStatus();
        Window window = getWindow();
        if (window != null) {
            // Filling the screen lets the transparent root layout catch taps outside the menu and
            // close it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // 去除window的背景图，否则就会有上下padding
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Must be found before bindData, which reads rlGallery.
        rlGallery = findViewById(R.id.rl_gallery);
        bindData();
        bindListener();
    }

    /**
     * 根据设备类型和连接方式显示或隐藏相册入口
     *
     * @param bleDevice
     */
    public void setGallery(BleDevice bleDevice) {
        // Needs onCreate to have run, since rlGallery is null until then. Shoe type 1 hides the
        // row; otherwise the row is shown only over USB and left as it was when not over USB.
        if (bleDevice.getShoeType() == 1) {
            rlGallery.setVisibility(View.GONE);
        } else if(BleProtocol.isUsb()){
            rlGallery.setVisibility(View.VISIBLE);
        }
    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets the layout draw behind the status bar, which is made transparent below.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void bindData() {
        List<BleDevice> list = BleManager.getInstance().getConnectedDevices();
        if (list != null && list.size() > 0) {
            // The last entry of the connected list decides; with no connected device the gallery
            // row is hidden.
            BleDevice bleDevice = list.get(list.size() - 1);
            if (bleDevice.getShoeType() == 1) {
                rlGallery.setVisibility(View.GONE);
            } else if(BleProtocol.isUsb()){
                rlGallery.setVisibility(View.VISIBLE);
            }
        } else {
            rlGallery.setVisibility(View.GONE);
        }
    }


    private void bindListener() {

        // Registers click handling directly, so onViewClicked runs even without the generated
        // binding; this list also covers rl_device.
        findViewById(R.id.rl_root).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_gallery).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_language).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_share).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_device).setOnClickListener(this::onViewClicked);
    }

    @OnClick({R.id.rl_root, R.id.rl_gallery, R.id.rl_language, R.id.rl_share
    })
    public void onViewClicked(View view) {
        // A true result from ClickFilter.filter() drops the click before any branch runs.
        if (ClickFilter.filter()) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_root:
                // Tapping the area outside the menu only closes the dialog.
                dismiss();
                break;
            case R.id.rl_gallery:
                // Each row closes the dialog before notifying the callback and starting its
                // activity, so the menu is gone when the new screen appears.
                dismiss();
                event.gallery();
                context.startActivity(new Intent(context, GalleryActivity.class));
                break;
            case R.id.rl_language:
                dismiss();
                event.language();
                context.startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.rl_share:
                dismiss();
                event.gallery();
                context.startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.rl_device:
                dismiss();
                event.gallery();
                context.startActivity(new Intent(context, DeviceActivity.class));
                break;

        }
    }


    private int layoutId() {
        return R.layout.dialog_menu;
    }

    public interface RlEvent {
        void gallery();

        void language();
    }
}
