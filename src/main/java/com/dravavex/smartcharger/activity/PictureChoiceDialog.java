/*
 * Builds and shows a bottom-anchored choice dialog offering album, photograph and cancel. Album
 * and photograph call the matching Event method and then dismiss, while cancel only dismisses.
 * Nothing is kept between calls, so each show creates a fresh dialog.
 */
package com.dravavex.smartcharger.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.R;

import java.util.Objects;

public class PictureChoiceDialog {
    public static void show(Context context, Event event) {
        Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_choice, null);
        dialog.setContentView(contentView);
        // Assumes setContentView gave the view margin-capable params. Width is the screen width
        // minus 16 dp, e.g. 1080 px at density 3 gives 1080 - 48 = 1032 px, and an 8 dp gap is
        // left below.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = MainApplication.getContext().getResources().getDisplayMetrics().widthPixels - dip2px(context, 16f);
        layoutParams.bottomMargin = dip2px(context, 8f);
        contentView.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        // Throws a NullPointerException if the dialog has no window, before gravity is set.
        Objects.requireNonNull(window);
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        TextView album = dialog.findViewById(R.id.album);
        TextView photograph = dialog.findViewById(R.id.photograph);
        TextView cancel = dialog.findViewById(R.id.cancel);
        album.setOnClickListener(v -> {
            // The callback runs before dismiss, so it sees the dialog still showing.
            event.album();
            dialog.dismiss();
        });
        photograph.setOnClickListener(v -> {
            event.photograph();
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * dp转px *
     */
    private static int dip2px(Context context, float dpValue) {
        // Rounds half up, e.g. 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface Event {
        void album();

        void photograph();
    }
}
