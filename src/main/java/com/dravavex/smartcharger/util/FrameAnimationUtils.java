/*
 * Builds frame animations bound to one Activity, whose resources supply the frame list. Each
 * animation posts a Runnable on a main-thread Handler; the Runnable shows the current frame,
 * advances the index with wraparound and reposts itself after duration ms. setResId loads the
 * frames, start begins the loop and stop removes the pending post.
 */
package com.dravavex.smartcharger.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 逐帧动画：按固定间隔在 ImageView 上循环显示一个 drawable 数组（array 资源）里的图片
 */
public class FrameAnimationUtils {
    private final Activity activity;

    public FrameAnimationUtils(Activity activity) {
        this.activity = activity;
    }

    public FramesSequenceAnimation createAnim(ImageView imageView, int duration) {
        return new FramesSequenceAnimation(imageView, duration);
    }

    /**
     * An inner class so that setResId can reach the outer Activity's resources.
     */
    public class FramesSequenceAnimation {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ImageView imageView;
        private final int duration;
        /**
         * Empty until setResId, so start does nothing before frames are loaded.
         */
        private int[] frames = new int[0];
        private int index;
        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(frames[index]);
                // e.g. with 3 frames the index runs 0, 1, 2, 0 and so on.
                index = (index + 1) % frames.length;
                handler.postDelayed(this, duration);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int duration) {
            this.imageView = imageView;
            this.duration = duration;
        }

        /**
         * 读取 array 资源中的每一帧 drawable id
         */
        public void setResId(int arrayRes) {
            TypedArray array = activity.getResources().obtainTypedArray(arrayRes);
            frames = new int[array.length()];
            for (int i = 0; i < frames.length; i++) {
                // Entries that are not resources come back as 0.
                frames[i] = array.getResourceId(i, 0);
            }
            // A TypedArray must be recycled once its values have been read.
            array.recycle();
            index = 0;
        }

        public void start() {
            // Removing the callback first keeps repeated start calls from running two loops at
            // once.
            handler.removeCallbacks(next);
            if (frames.length > 0) {
                handler.post(next);
            }
        }

        public void stop() {
            // The current frame stays on screen and index is kept, so a later start resumes from
            // the next frame.
            handler.removeCallbacks(next);
        }
    }
}
