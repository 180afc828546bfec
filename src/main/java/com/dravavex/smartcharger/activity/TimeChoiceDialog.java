/*
 * Shows a bottom dialog with a wheel of screensaver durations from 5s to 30s and sends the chosen
 * value once scrolling settles. show() sizes the content to the screen width minus 16 dp with an 8
 * dp bottom margin and then fills the wheel. Any scroll cancels a pending send. When scrolling
 * stops, a send is posted 400 ms later; if BleProtocol.usbScreensaver returns true, the wheel
 * index is saved under "greeting" in the "sign" preferences and a toast is shown. The saved index,
 * which defaults to 10, is restored 100 ms after the dialog appears.
 */
package com.dravavex.smartcharger.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.ble.BleProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimeChoiceDialog {
    /**
     * These static fields are reassigned on every show call, so the most recent call's preferences
     * are the ones used.
     */
    private static SharedPreferences.Editor edit;
    private static SharedPreferences sp;

    public static void show(Context context) {
        sp = context.getSharedPreferences("sign", Context.MODE_PRIVATE);
        edit = sp.edit();
        List<String> list = new ArrayList<>();
        // 创建对象,并且指定了Dialog的主题样式
        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_choice, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = MainApplication.getContext().getResources().getDisplayMetrics().widthPixels - dip2px(context, 16f); // 设置当前的宽度
        layoutParams.bottomMargin = dip2px(context, 8f); // 距离底部8个dp
        contentView.setLayoutParams(layoutParams);
        // 显示在底部
        Objects.requireNonNull(bottomDialog.getWindow()).setGravity(Gravity.BOTTOM);
        // 设置dialog动画
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        WheelPicker wheelPicker = bottomDialog.findViewById(R.id.greeting);
        TextView cancel = bottomDialog.findViewById(R.id.cancel);
        // There are 26 entries, and index i shows i + 5 seconds: index 0 is "5s" and index 25 is
        // "30s".
        for (int i = 0; i < 26; i++) {
            list.add((i + 5) + "s");
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            // The device receives the seconds value while only the index is stored. For example,
            // index 10 sends 15 and saves 10.
            if (BleProtocol.usbScreensaver((byte) (wheelPicker.getCurrentItemPosition() + 5))) {
                edit.putInt("greeting", wheelPicker.getCurrentItemPosition()).apply();
                Toast.makeText(context, context.getString(R.string.set_successfully), Toast.LENGTH_SHORT).show();
            }
        };
        wheelPicker.setData(list);
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
                // Cancelling on every scroll offset means only the final resting position is sent.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // State 0 means the wheel has stopped, so the send is scheduled only after motion
                // ends.
                if (state == 0) {
                    handler.postDelayed(runnable, 400);
                }
            }
        });
        cancel.setOnClickListener(v -> bottomDialog.dismiss());
        bottomDialog.show();
        // Restoring is delayed until after show(). The default index 10 corresponds to "15s".
        handler.postDelayed(() -> wheelPicker.setSelectedItemPosition(sp.getInt("greeting", 10), true), 100);
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density; // 获取当前手机的像素密度（1个dp对应几个px）
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 16 dp at density
        // 2.75 gives 44.0 + 0.5, which is cast to 44 px.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }

}
