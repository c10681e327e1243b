/*
 * Shows a full-screen, non-cancelable two-stage consent dialog whose body text links the agreement
 * titles passed in actions. The first tap on the refuse button closes the dialog and builds it
 * again in a second stage with other wording; only a refusal in that stage reaches onDisagree.
 * Agreeing in either stage needs the checkbox ticked and otherwise shakes it. The static fields
 * carry the current dialog, the tick state and the stage across that rebuild, and the click
 * handlers read dialog at click time so they close the dialog currently on screen.
 */
package com.ixnotia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.platforms.supports.R;

/**
 * 类功能描述：隐私协议协议弹框控件
 */
public class Privacy {
    /**
     * Replaced on every showDialog call; the splash screen's onDestroy dismisses it through this
     * field.
     */
    public static AlertDialog dialog;
    /**
     * Mirrors the checkbox, so a tick survives the close-and-reopen after the first refusal.
     */
    public static boolean isChecked;
    /**
     * False selects the first stage; the first refusal sets it true, and showDialog then builds
     * the second stage.
     */
    public static boolean isCloseFirst;

    public interface Listener {
        /**
         * 同意
         */
        void onAgree();

        /**
         * 不同意
         */
        void onDisagree();

        /**
         * 协议点击
         *
         * @param title 被点击的协议标题
         */
        void onClickAction(String title);
    }

    /**
     * 弹出框
     *
     * @param context 上下文
     * @param listener 回调接口
     * @param actions 标题{用户协议、隐私政策}
     */
    public static void showDialog(final Context context, final Listener listener, final String[] actions) {
        // The dialog is shown before its window gets the custom layout, so the layout set below
        // replaces the stock AlertDialog content.
        dialog = new AlertDialog.Builder(context).create();
        // Back presses do not close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            //设置浮动窗样式
            window.setContentView(R.layout.privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            // 设置浮动窗出场和离场的动画
            window.setWindowAnimations(R.style.privacyAnimationDialog);
            //隐藏导航栏
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE //界面使用该视图充满的全屏导航模式
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  //应用程序全屏显示，但内容会被隐藏的导航栏 覆盖
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN         //界面使用该视图充满的全屏导航模式
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        // 应用程序隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN           // 应用程序全屏显示
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            // Whenever the system bars reappear, the hide flags are applied again; this set leaves
            // out LOW_PROFILE.
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE //界面使用该视图充满的全屏导航模式
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  //应用程序全屏显示，但内容会被隐藏的导航栏 覆盖
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN         //界面使用该视图充满的全屏导航模式
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        // 应用程序隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            );
                }
            });
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width in pixels comes from the DGAdDips helpers applied to DGAdUtils.getActivity();
            // the height fills the screen.
            int screenWidth = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity()), DGAdUtils.getActivity());
            attributes.width = screenWidth;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);

            TextView tv_title = window.findViewById(R.id.tv_1);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            final LinearLayout ll_check = window.findViewById(R.id.ll_check);
            final CheckBox checkBox = window.findViewById(R.id.checkBox);
            TextView tv_foreword = window.findViewById(R.id.tv_foreword);
            LinearLayout ll_permission = window.findViewById(R.id.ll_permission);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (checked) {
                        isChecked = true;
                    } else {
                        isChecked = false;
                    }
                }
            });
            // 取消按钮
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First refusal: cancel and rebuild at once in the second stage, reusing the
                    // same context, listener and actions; the second refusal reports onDisagree
                    // before closing.
                    if (!isCloseFirst) {
                        isCloseFirst = true;
                        dialog.cancel();
                        showDialog(context, listener, actions);
                    } else {
                        if (listener != null) {
                            listener.onDisagree();
                        }
                        dialog.cancel();
                    }
                }
            });

            // 同意按钮
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live checkbox rather than isChecked; the listener above keeps the
                    // two equal.
                    if (checkBox.isChecked()) {
                        if (listener != null) {
                            listener.onAgree();
                        }
                        dialog.cancel();
                    } else {
                        //抖动
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.translate_checkbox);
                        // An unticked box shakes the checkbox row and leaves the dialog open.
                        ll_check.startAnimation(anim);
                    }
                }
            });

            // Restores the tick carried over from the first stage; this runs after the change
            // listener is set, so isChecked is rewritten with the same value.
            if (!isChecked) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

            // Only the first stage sets the button labels and shows the foreword; the second keeps
            // the layout's own labels and hides the foreword.
            if (!isCloseFirst) {
                tv_agree.setText("同意");
                tv_cancel.setText("不同意");
                tv_title.setText(R.string.privacy_content_permission);
                tv_foreword.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(R.string.privacy_content);
                tv_foreword.setVisibility(View.GONE);
            }
            // The cast needs the string resource to be plain text; a styled resource would give a
            // Spanned and fail here.
            final String txt = (String) tv_title.getText();
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append(txt);
            // For each title only its first occurrence is linked, and a title not found is
            // skipped. For example, 《隐私政策》 found at index 10 has length 6, so its spans cover 10
            // to 16.
            for (int i = 0; i < actions.length; i++) {
                final String action = actions[i];
                int pos = txt.indexOf(action);
                if (pos != -1) {
                    // The click span reports the title through onClickAction; the colour and
                    // underline spans added after it give the link its look.
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onClickAction(action);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.BLUE);
                            ds.setUnderlineText(false);
                        }
                    }, pos, pos + action.length(), 0);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#677FD2")), pos, pos + action.length(), 0);
                    UnderlineSpan uSpan = new UnderlineSpan(); //新建底部线对象
                    text.setSpan(uSpan, pos, pos + action.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // LinkMovementMethod makes the ClickableSpans respond to taps; without it the titles
            // would not react.
            tv_title.setMovementMethod(LinkMovementMethod.getInstance());
            tv_title.setText(text, TextView.BufferType.SPANNABLE);
        }
    }
}
