/*
 * Builds a themed dialog from the dialog_custom layout. Builder only records an optional title,
 * message, content view and two button labels with listeners; create() applies them. create()
 * inflates the layout, hides each part that was left null, wires the listeners and sets the window
 * width to 80% of the screen. When both a message and a content view are set, the message wins.
 * Button taps only call the listener, so the listener must dismiss the dialog itself if needed.
 */
package com.dravavex.smartcharger.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.smartcharger.R;

public class CustomDialog extends Dialog {
    /**
     * The theme is passed through unchanged; Builder always uses MyDialogStyle.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Every setter returns this for chaining, and nothing is inflated until create().
     */
    public static class Builder {
        private Context context;
        private String message, title, confirm_btnText, cancel_btnText;
        private View contentView;

        private DialogInterface.OnClickListener confirm_btnClickListener, cancel_btnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText,
                                         DialogInterface.OnClickListener confirm_btnClickListener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = confirm_btnClickListener;
            return this;
        }

        public Builder setNegativeButton(String cancel_btnText,
                                         DialogInterface.OnClickListener cancel_btnClickListener) {
            this.cancel_btnText = cancel_btnText;
            this.cancel_btnClickListener = cancel_btnClickListener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_custom, null);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            dialog.addContentView(layout, new WindowManager.LayoutParams(-1, -2));

            TextView dialog_title = layout.findViewById(R.id.title);//dialog 标题
            TextView confirm_btn = layout.findViewById(R.id.confirm_btn);//确定按钮
            TextView cancel_btn = layout.findViewById(R.id.cancel_btn);//取消按钮
            TextView message_t = layout.findViewById(R.id.message);
            LinearLayout ll_message = layout.findViewById(R.id.ll_message);

            // A null title is set to GONE, so it leaves no empty row.
            if (title != null) {
                dialog_title.setText(title);
                dialog_title.getPaint().setFakeBoldText(true);//字体加粗
            } else {
                dialog_title.setVisibility(View.GONE);
            }

            // set the confirm button
            if (confirm_btnText != null) {
                confirm_btn.setText(confirm_btnText);
                // With a label but no listener, the button shows and tapping it does nothing.
                if (confirm_btnClickListener != null) {
                    confirm_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is passed in so the listener can dismiss it;
                            // BUTTON_POSITIVE comes from DialogInterface through Dialog.
                            confirm_btnClickListener.onClick(dialog, BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                confirm_btn.setVisibility(View.GONE);
            }
            // set the cancel button
            if (cancel_btnText != null) {
                cancel_btn.setText(cancel_btnText);
                if (cancel_btnClickListener != null) {
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog, BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                cancel_btn.setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                // The message is parsed as HTML, so markup such as links turns into styled spans
                // rather than literal tags.
                message_t.setText(Html.fromHtml(message));
                // 去掉超链接的下划线
                ClickURLSpan clickURLSpan = new ClickURLSpan("");
                clickURLSpan.stripUnderline(message_t);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ll_message.removeAllViews();
                // ll_message is cleared first, so the supplied view is the only thing shown in the
                // message area.
                ll_message.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // With neither a message nor a content view, the message text is hidden.
                message_t.setVisibility(View.GONE);
            }

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
            // For example, a screen 1080 px wide gives a dialog width of 864 px.
            p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);//宽度为屏幕的80%
            //将属性设置给窗口
            dialogWindow.setAttributes(p);
            // The layout is set as the content last, after the window width has been applied.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
