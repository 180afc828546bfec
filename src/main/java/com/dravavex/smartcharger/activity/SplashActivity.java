/*
 * Shows an animated logo, reports install info, and then opens MainActivity after 2500 ms.
 * bindData starts a frame animation from R.array.anim_splash at 100 ms per frame and then calls
 * onInitView, which schedules the hand-off on the handler. onDestroy clears any pending callbacks,
 * so a splash destroyed early does not launch MainActivity.
 */
package com.dravavex.smartcharger.activity;

import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;

import com.heaton.baselib.base.BaseActivity;
import com.heaton.baselib.manager.UploadManager;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.util.FrameAnimationUtils;
import com.dravavex.smartcharger.util.LogUtil;

public class SplashActivity extends BaseActivity {


    @BindView(R.id.main_logo)
    ImageView mainLogo;
    private FrameAnimationUtils.FramesSequenceAnimation animation;

    private Handler  handler=new Handler();


    private static final int SHOW_TIME_MIN = 2500;


    @Override
    protected int layoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void bindData() {
        try {
            FrameAnimationUtils utils = new FrameAnimationUtils(mActivity);
            int duration = 100;
            int[] DELAYS = new int[28];
            for (int i = 0; i < 28; i++) {
                if (i < 14) {
                    DELAYS[i] = 100;
                } else if (i < 15) {
                    DELAYS[i] = 100;
                } else if (i < 27) {
                    DELAYS[i] = 10;
                } else {
                    DELAYS[i] = 500;
                }
            }
            animation = utils.createAnim(mainLogo, duration);
            animation.setResId(R.array.anim_splash);
            animation.start();
            // This runs only if the animation was created and started without throwing. Otherwise
            // no navigation is ever scheduled.
            onInitView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("=="+e.getMessage());
        }
    }

    private void onInitView() {
        try {
            // A failed upload is caught here, so the delayed navigation below is still scheduled.
            UploadManager.uploadInstallInfo(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing after the launch keeps the splash off the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                toActivity(MainActivity.class);
                finish();
            }
        },SHOW_TIME_MIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops the pending navigation if the activity is destroyed before SHOW_TIME_MIN
        // elapses.
        handler.removeCallbacksAndMessages(null);
    }
}
