/*
 * Shows modal popups over an Activity through static helpers and tracks them in two single-slot
 * fields: mDialog for button and input dialogs, and mLoadingDialog for the loading spinner and the
 * short success or fail toasts. Each show method first checks that the activity is neither
 * finishing nor destroyed. It then closes whatever is in its slot, inflates a layout, fills in
 * texts and listeners, wraps the view in a CustomDialog and shows it. The loading, toast and
 * single-button helpers post their work with runOnUiThread, while the double-button and edit-text
 * helpers run on the calling thread, so callers must already be on the UI thread. Result toasts
 * start a Timer that closes them after TimeoutDismiss milliseconds unless a newer toast or spinner
 * has taken over.
 */
package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.jalnefen.base_util.R;
import com.jalnefen.base_util.widget.view.CustomDialog;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.base_util.widget.view.WeuiActionSheetDialog;
import com.jalnefen.base_util.widget.view.WeuiToastLoadingView;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil
{
    /**
     * Cleared only by dismissDialog and only while the dialog is showing, so a dialog the user
     * closed with back keeps its reference until the next show replaces it; being static, one slot
     * is shared by every activity.
     */
    public static CustomDialog mDialog;
    /**
     * Shared by the spinner and both result toasts, so showing any one of them closes whichever of
     * the others is up.
     */
    public static CustomDialog mLoadingDialog;
    /**
     * Timer of the latest result toast; besides cancelling, it acts as an identity token that the
     * scheduled task compares with its own captured copy.
     */
    private static Timer timeOutTimer;
    /**
     * Milliseconds, as Timer.schedule expects.
     */
    private static final int TimeoutDismiss = 1000;

    /**
     * Leaves the field untouched when the activity is finishing or destroyed or the dialog is
     * already hidden; runs on the caller's thread.
     */
    public static void dismissDialog(Activity context){
        if(!context.isFinishing() && !context.isDestroyed() && mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Always cancels any pending auto-close timer, even when no dialog is showing. A result toast
     * that times out calls it on the UI thread.
     */
    public static void dismissLoadingDialog(){
        // A toast the user cancelled with back is no longer showing, so its reference stays here,
        // but the timer is still cleared below.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        cancelTimer();
    }

    public static void showLoadingDialog(Activity context,String message){
        if(!context.isFinishing() && !context.isDestroyed()){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closing the previous spinner or toast also cancels its timer and nulls the
                    // field, so a close already queued for the old toast fails its identity check
                    // instead of closing this spinner.
                    dismissLoadingDialog();
                    View content;
                    content = context.getLayoutInflater().inflate(R.layout.weui_loading_layout,null);
                    WeuiToastLoadingView weuiToastView = content.findViewById(R.id.loadingview);
                    weuiToastView.setText(message);
                    weuiToastView.showLoading();
                    mLoadingDialog = new CustomDialog(context, content,0.9f);
                    mLoadingDialog.setCancelable(true);
                    // Unlike the result toasts, a touch outside closes the spinner.
                    mLoadingDialog.setCanceledOnTouchOutside(true);
                    mLoadingDialog.create();
                    mLoadingDialog.show();
                }
            });
        }
    }

    /**
     * cancel stops the timer's thread and any pending task, purge empties its queue, and setting
     * the field to null makes any close runnable already posted to the UI thread see a mismatch
     * and do nothing.
     */
    private static void cancelTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer.purge();
            timeOutTimer = null;
        }
    }

    public static void showToastFail(Activity context,String message){
        if(!context.isFinishing() && !context.isDestroyed()){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View content = context.getLayoutInflater().inflate(R.layout.weui_loading_layout,null);
                    WeuiToastLoadingView weuiToastView = content.findViewById(R.id.loadingview);
                    weuiToastView.setText(message);
                    // Must run before the new Timer is created below, because it calls cancelTimer
                    // and would otherwise cancel the timer this toast is about to start.
                    dismissLoadingDialog();
                    weuiToastView.showFail();
                    timeOutTimer = new Timer();
                    // Local copy used as this toast's token. Example: toast A starts T1, toast B
                    // arrives 400 ms later and installs T2 while cancelling T1; if T1's close was
                    // already posted, it compares T1 with T2, finds them different, and B stays
                    // visible.
                    final Timer timer = timeOutTimer;
                    timeOutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // On the UI thread, and only while no newer dialog has replaced this one.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (timeOutTimer == timer) {
                                        dismissLoadingDialog();
                                    }
                                }
                            });
                        }
                    },TimeoutDismiss);
                    mLoadingDialog = new CustomDialog(context, content,0.9f);
                    mLoadingDialog.setCancelable(true);
                    // Outside touches are ignored but back still closes the toast; the timer then
                    // fires, finds nothing showing, and only clears itself.
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                    mLoadingDialog.create();
                    mLoadingDialog.show();
                }
            });
        }

    }

    /**
     * Same flow and timing as showToastFail, differing only in the success icon.
     */
    public static void showToastSuc(Activity context,String message){
        if(!context.isFinishing() && !context.isDestroyed()){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View content = context.getLayoutInflater().inflate(R.layout.weui_loading_layout,null);
                    WeuiToastLoadingView weuiToastView = content.findViewById(R.id.loadingview);
                    weuiToastView.setText(message);
                    dismissLoadingDialog();
                    weuiToastView.showSuccess();
                    timeOutTimer = new Timer();
                    final Timer timer = timeOutTimer;
                    timeOutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // On the UI thread, and only while no newer dialog has replaced this one.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (timeOutTimer == timer) {
                                        dismissLoadingDialog();
                                    }
                                }
                            });
                        }
                    },TimeoutDismiss);
                    mLoadingDialog = new CustomDialog(context, content,0.9f);
                    mLoadingDialog.setCancelable(true);
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                    mLoadingDialog.create();
                    mLoadingDialog.show();
                }
            });
        }

    }

    /**
     * 双按键弹窗
     */
    public static void showWeuiDoubleBtnDialog(Activity context, String title, String content, String btn1Text, View.OnClickListener btn1Listener, String btn2Text, View.OnClickListener btn2Listener){
            // No runOnUiThread here, so this must be called on the UI thread.
            if(!context.isFinishing() && !context.isDestroyed()) {
                dismissDialog(context);
                View view = context.getLayoutInflater().inflate(R.layout.weui_dialog_message_style1, null);
                view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(context, 10)));
                // With an empty or null title the layout's own title text is left as is.
                if (!TextUtils.isEmpty(title)) {
                    TextView tv_title = view.findViewById(R.id.tv_title);
                    tv_title.setText(title);
                }
                TextView tv_content = view.findViewById(R.id.tv_content);
                tv_content.setText(content);

                TextView btn1 = view.findViewById(R.id.btn1);
                btn1.setText(btn1Text);
                // The dialog is not closed on click; each listener decides whether to call
                // dismissDialog.
                btn1.setOnClickListener(btn1Listener);
                TextView btn2 = view.findViewById(R.id.btn2);
                btn2.setText(btn2Text);
                btn2.setOnClickListener(btn2Listener);

                mDialog = new CustomDialog(context, view, 0.75f);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.create();
                mDialog.show();
            }
    }

    /**
     * 单按键弹窗
     */
    public static void showWeuiSingleBtnDialog(Activity context,String content, String btnText1, View.OnClickListener btnListener1){
            // Posted to the UI thread, so closing the previous dialog also happens there.
            if(!context.isFinishing() && !context.isDestroyed()){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(context);
                        View view = context.getLayoutInflater().inflate(R.layout.weui_dialog_message_style2,null);
                        view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(context,10)));
                        TextView tv_content = view.findViewById(R.id.tv_content);
                        tv_content.setText(content);

                        TextView btn1 = view.findViewById(R.id.btn1);
                        btn1.setText(btnText1);
                        btn1.setOnClickListener(btnListener1);

                        mDialog = new CustomDialog(context,view,0.65f);
                        mDialog.setCancelable(true);
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.create();
                        mDialog.show();
                    }
                });
            }
    }

    /**
     * 输入框弹窗
     */
    public static void showWeuiEditTextDialog(Activity context,String title, String content, String btn1Text, View.OnClickListener btn1Listener, String btn2Text, View.OnClickListener btn2Listener){
        // Defaults are plain text input, isShowIcon false and isDisplay true.
        showWeuiEditTextDialog(context,title, content, InputType.TYPE_CLASS_TEXT, false, true, btn1Text, btn1Listener, btn2Text, btn2Listener );
    }
    /**
     * 输入框弹窗
     */
    public static void showWeuiEditTextDialog(Activity context,String title, String content,int inputType, boolean isShowIcon, boolean isDisplay, String btn1Text, View.OnClickListener btn1Listener, String btn2Text, View.OnClickListener btn2Listener){
            if(!context.isFinishing() && !context.isDestroyed()) {
                dismissDialog(context);
                View view = context.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
                view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(context, 10)));
                TextView tv_title = view.findViewById(R.id.tv_title);
                MultiFunctionEditText edit_content = view.findViewById(R.id.edit_content);
                tv_title.setText(title);
                // The input type is applied before the initial text is set.
                edit_content.setInputType(inputType);
                edit_content.setDisplay(isShowIcon, isDisplay);
                edit_content.setText(content);

                TextView btn1 = view.findViewById(R.id.btn1);
                btn1.setText(btn1Text);
                btn1.setOnClickListener(btn1Listener);
                TextView btn2 = view.findViewById(R.id.btn2);
                btn2.setText(btn2Text);
                // The right button's listener receives the input widget instead of the clicked
                // button, so it can cast the View to MultiFunctionEditText and read the entry; the
                // left button gets the button as usual.
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn2Listener.onClick(edit_content);
                    }
                });

                mDialog = new CustomDialog(context, view, 0.75f);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.create();
                mDialog.show();
            }
    }

    /**
     * 输入框弹窗，输入变化时由 watcher 控制右按键是否可用及提示文字
     */
    public static void showWeuiEditTextDialog(Activity context,String title, String content,int inputType, boolean isShowIcon, boolean isDisplay, String btn1Text, View.OnClickListener btn1Listener, String btn2Text, View.OnClickListener btn2Listener,
                                                DialogEditTextWatcher watcher){
        // Same dialog as the overload above, plus a tip line and watcher-driven enabling of the
        // right button.
        if(!context.isFinishing() && !context.isDestroyed()) {
            dismissDialog(context);
            View view = context.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
            view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(context, 10)));
            TextView tv_title = view.findViewById(R.id.tv_title);
            MultiFunctionEditText edit_content = view.findViewById(R.id.edit_content);
            tv_title.setText(title);
            edit_content.setInputType(inputType);
            edit_content.setDisplay(isShowIcon, isDisplay);
            // This text is set before the listener below is attached, so the watcher never sees it
            // and the right button starts enabled even though the watcher's isClickEnable defaults
            // to false.
            edit_content.setText(content);
            TextView tv_tips = view.findViewById(R.id.tv_tips);
            // Hidden until the first edit gives the watcher a chance to supply a tip.
            tv_tips.setVisibility(View.GONE);

            TextView btn1 = view.findViewById(R.id.btn1);
            btn1.setText(btn1Text);
            btn1.setOnClickListener(btn1Listener);
            TextView btn2 = view.findViewById(R.id.btn2);
            btn2.setText(btn2Text);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn2Listener.onClick(edit_content);
                }
            });
            // Listens on the inner input box returned by getInputBoxEd, where the typing happens.
            edit_content.getInputBoxEd().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (watcher != null)
                        watcher.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (watcher != null)
                        watcher.onTextChanged(s, start, before, count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With a null watcher the right button stays enabled and the tip stays hidden.
                    if (watcher != null) {
                        watcher.afterTextChanged(s);
                        // The watcher's afterTextChanged runs first so it can update clickEnable
                        // and tips for the new text. Example: it sets false and a tip, so the
                        // button is disabled and the tip shown; after a later edit it sets true,
                        // and the tip is hidden.
                        btn2.setEnabled(watcher.isClickEnable());
                        if(!watcher.isClickEnable() && !TextUtils.isEmpty(watcher.getTips())){
                            tv_tips.setVisibility(View.VISIBLE);
                            tv_tips.setText(watcher.getTips());
                        }else {
                            tv_tips.setVisibility(View.GONE);
                            // The tip text is still copied while hidden, so it matches the
                            // watcher's current value.
                            tv_tips.setText(watcher.getTips());
                        }
                    }
                }
            });

            mDialog = new CustomDialog(context, view, 0.9f);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.create();
            mDialog.show();
        }
    }

    /**
     * ActionSheetDialog
     */
    public static void showActionSheetDialog(Activity context, String title, String[] items, OnOperItemClickL actionSheetListener){
            // This sheet is not stored in mDialog, so it neither closes the current dialog nor can
            // dismissDialog close it.
            if(!context.isFinishing() && !context.isDestroyed()) {
                WeuiActionSheetDialog dialog = new WeuiActionSheetDialog(context, items, null);
                dialog.title(title).titleTextSize_SP(14.5f).itemTextColor(Color.parseColor("#333333"))
                        .show();
                // The listener is attached after show; clicks made from then on reach it.
                dialog.setOnOperItemClickL(actionSheetListener);
            }
    }

    /**
     * Leaves TextWatcher's three callbacks to subclasses, which call setClickEnable and setTips
     * inside afterTextChanged to drive the right button and tip of the watcher edit-text dialog.
     * Starts with the button disabled and a null tip.
     */
    public static abstract class DialogEditTextWatcher implements TextWatcher {
        private boolean isClickEnable = false;
        private String tips;

        public boolean isClickEnable() {
            return isClickEnable;
        }

        public void setClickEnable(boolean clickEnable) {
            isClickEnable = clickEnable;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
