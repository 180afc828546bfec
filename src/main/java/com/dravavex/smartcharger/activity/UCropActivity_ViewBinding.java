/*
 * Binds UCropActivity's crop view, rotate image, seek bar and crop-area layout from a source view
 * into the activity's fields, and routes clicks on three views to the activity's onViewClicked.
 * Lookups are the required kind, which Butterknife makes throw when an id is absent. unbind
 * reverses the work and may run only once per binding.
 */
package com.dravavex.smartcharger.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravavex.smartcharger.R;
import com.yalantis.ucrop.view.UCropView;

public class UCropActivity_ViewBinding implements Unbinder {
    private UCropActivity target;

    /**
     * These three views are kept here so unbind can detach their listeners; the two crop button
     * views are not stored on the activity.
     */
    private View rlImageCropView;
    private View ivCropNoView;
    private View ivCropOkView;

    public UCropActivity_ViewBinding(UCropActivity target) {
        // The decor view is the lookup root, so the activity's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public UCropActivity_ViewBinding(final UCropActivity target, View source) {
        this.target = target;

        target.mUCropView = Utils.findRequiredViewAsType(source, R.id.ucrop, "field 'mUCropView'", UCropView.class);
        target.rotate = Utils.findRequiredViewAsType(source, R.id.rotate, "field 'rotate'", ImageView.class);
        target.sbSpeed255 = Utils.findRequiredViewAsType(source, R.id.sb_speed_255, "field 'sbSpeed255'", SeekBar.class);
        View view;
        // One lookup serves both the field and the click method, and the description names both
        // for the error message.
        view = Utils.findRequiredView(source, R.id.rl_image_crop, "field 'rlImageCrop' and method 'onViewClicked'");
        target.rlImageCrop = Utils.castView(view, R.id.rl_image_crop, "field 'rlImageCrop'", RelativeLayout.class);
        rlImageCropView = view;
        // All three listeners call the same onViewClicked, so it must tell the views apart by the
        // clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_crop_no, "method 'onViewClicked'");
        ivCropNoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_crop_ok, "method 'onViewClicked'");
        ivCropOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        UCropActivity target = this.target;
        // A second unbind call fails here, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUCropView = null;
        target.rotate = null;
        target.sbSpeed255 = null;
        target.rlImageCrop = null;

        // Removing the listeners drops their captured reference to the activity.
        rlImageCropView.setOnClickListener(null);
        rlImageCropView = null;
        ivCropNoView.setOnClickListener(null);
        ivCropNoView = null;
        ivCropOkView.setOnClickListener(null);
        ivCropOkView = null;
    }
}
