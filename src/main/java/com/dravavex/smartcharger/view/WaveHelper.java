/*
 * Builds an AnimatorSet of two infinite ObjectAnimators that call WaveView's setWaveShiftRatio and
 * setAmplitudeRatio by property name, so those setter names must not change.
 */
package com.dravavex.smartcharger.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 驱动 WaveView 的波浪：水平位移无限循环，振幅来回起伏；充电时 start，拔电或充满时 cancel。
 */
public class WaveHelper {
    private final WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        // A running set is left alone, so repeated start calls do not stack animations.
        if (animatorSet != null && animatorSet.isStarted()) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        // Linear 0 to 1 over 1 second moves the wave one full wavelength per second, then
        // restarts.
        ObjectAnimator shift = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        animators.add(shift);
        // REVERSE mode swings the amplitude between 2% and 5% of the view height, taking 5 s each
        // way.
        ObjectAnimator amplitude = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.02f, 0.05f);
        amplitude.setRepeatCount(ValueAnimator.INFINITE);
        amplitude.setRepeatMode(ValueAnimator.REVERSE);
        amplitude.setDuration(5000);
        amplitude.setInterpolator(new LinearInterpolator());
        animators.add(amplitude);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null) {
            // end jumps the animators to their end values before the set is dropped; the next
            // start builds a fresh set.
            animatorSet.end();
            animatorSet = null;
        }
    }
}
