/*
 * Screen that shows the Bluetooth firmware version read from BleManager.deviceVersion. Each
 * onResume wires pull-to-refresh and the back button, then renders the version; a refresh re-reads
 * it and ends the refresh at once.
 */
package com.dravavex.smartcharger.activity;

import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;

public class DeviceActivity extends AbsBaseActivity {


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device;
    }

    @Override
    protected void initLinsenter() {

    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getVersion();
                refreshLayout.finishRefresh();
            }
        });
        findViewById(R.id.button_backward).setOnClickListener(v -> {
            finish();
        });

        getVersion();
    }


    private void getVersion() {

        int deviceVersion = BleManager.getInstance().deviceVersion;
        // Raw 226–233 gains 100, 235–246 gains 200, and 247 and above gains 300; 234 and anything
        // below 226, including -1, stay unchanged. Example: 230 becomes 330.
        if (deviceVersion >= 226 && deviceVersion < 234) {
            deviceVersion += 100;
        } else if (deviceVersion < 247 && deviceVersion > 234) {
            deviceVersion += 200;
        } else if (deviceVersion > 246) {
            deviceVersion += 300;
        }
        String version = "BT Version: ";

        if (deviceVersion != -1 && BleProtocol.isUsb()) {

            int major = deviceVersion / 100;
            int minor = deviceVersion % 100;
            // This is string concatenation, not addition: 330 gives major 3 and minor 30, so "BT
            // Version: 3.30", while 205 gives "2.05". Without USB mode, or with -1, only the label
            // is shown.
            version = "BT Version: " + major + "." + minor / 10 + minor % 10;
        }
        ((TextView) findViewById(R.id.textView)).setText(version);
    }
}
