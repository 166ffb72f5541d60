/*
 * Compound input widget that inflates a layout holding a text box, a clear icon and a show/hide
 * icon, and wraps the box with chainable setters. A text watcher shows the clear icon only while
 * the text is non-empty and passes every change to an optional listener. Two flags decide whether
 * the show/hide icon appears and whether the text is masked as a password. Tapping that icon flips
 * the mask. Tapping the clear icon empties the box, which in turn hides the clear icon through the
 * watcher.
 */
package com.jalnefen.base_util.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnefen.base_util.R;

public class MultiFunctionEditText extends ConstraintLayout implements View.OnClickListener {
    private ImageView displayIv;
    private ImageView deleteIv;
    private EditText inputBoxEd;

    /**
     * True shows text plainly and false masks it. It only takes effect through setPasswordDisplay,
     * which runs from setDisplay or a tap on the show/hide icon, so the box stays unmasked until
     * one of those happens.
     */
    private boolean isDisplay = true;//是否显示
    private boolean isShowDisplayIcon = false;//是否显示可显示状态的图标
    private int inputType;
    /**
     * Optional; while it is null, text changes only update the clear icon's visibility.
     */
    private OnEditTextChangeListener onEditTextChangeListener;


    public MultiFunctionEditText(Context context) {
        super(context);
        initView(context);
    }

    public MultiFunctionEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiFunctionEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors route here, so the child views exist before any setter runs; the
     * inflated layout must provide the three ids looked up below.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.edit_text_multi_function, this);
        displayIv = findViewById(R.id.iv_display_status);
        deleteIv = findViewById(R.id.iv_delete);
        inputBoxEd = findViewById(R.id.edit_text_content);
        if (TextUtils.isEmpty(inputBoxEd.getText().toString())) {
            deleteIv.setVisibility(GONE);
        } else {
            deleteIv.setVisibility(GONE);
        }
        displayIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        inputBoxEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hiding the clear icon on empty text keeps it from offering to clear nothing;
                // this also fires for programmatic setText calls, e.g. from deleteContent.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteIv.setVisibility(GONE);
                } else {
                    deleteIv.setVisibility(View.VISIBLE);
                }
                if (onEditTextChangeListener != null) {
                    onEditTextChangeListener.afterTextChanged(s);
                }
            }
        });

    }

    public MultiFunctionEditText setEditTextHint(String str) {
        inputBoxEd.setHint(str);
        return this;
    }

    public MultiFunctionEditText setEditTextDrawable(int left, int top, int right, int bottom, int drawablePadding) {
        inputBoxEd.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        inputBoxEd.setCompoundDrawablePadding(drawablePadding);
        return this;
    }

    /**
     * 设置输入类型
     *
     * @param inputType {@link android.text.InputType}
     */
    public MultiFunctionEditText setInputType(int inputType) {
        this.inputType = inputType;
        inputBoxEd.setInputType(inputType);
        return this;
    }

    /**
     * 设置状态
     */

    public MultiFunctionEditText setDisplay(boolean isShowIcon, boolean isDisplay) {
        this.isShowDisplayIcon = isShowIcon;
        this.isDisplay = isDisplay;
        setPasswordDisplay();
        return this;
    }

    public String getText() {
        return inputBoxEd.getText().toString();
    }

    public MultiFunctionEditText setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener) {
        this.onEditTextChangeListener = onEditTextChangeListener;
        return this;
    }


    /**
     * 设置密码状态
     */
    private void setPasswordDisplay() {

        // Icon visibility and masking are set independently, so the text can be masked while no
        // toggle icon is shown, e.g. setDisplay(false, false).
        if (isShowDisplayIcon) {
            displayIv.setVisibility(VISIBLE);
            displayIv.setImageResource(isDisplay ? R.mipmap.icon_show : R.mipmap.icon_hide);
        } else {
            displayIv.setVisibility(GONE);
        }
        if (isDisplay) {
            // HideReturnsTransformationMethod shows the characters as typed, while
            // PasswordTransformationMethod draws each character as a dot.
            inputBoxEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            inputBoxEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void deleteContent() {
        inputBoxEd.setText("");
    }

    public void setText(String s) {
        inputBoxEd.setText(s);
    }

    public MultiFunctionEditText setMaxLength(int maxLength) {
        InputFilter filter = new InputFilter.LengthFilter(maxLength);
        // Replaces every existing filter with just this length cap, so any filter set earlier is
        // dropped; e.g. maxLength 6 blocks a seventh character.
        inputBoxEd.setFilters(new InputFilter[]{filter});
        return this;
    }

    public MultiFunctionEditText setKeyListener(String key) {
        // Only characters contained in key are accepted, e.g. "0123456789" limits entry to digits;
        // this replaces any key listener set earlier.
        inputBoxEd.setKeyListener(DigitsKeyListener.getInstance(key));
        return this;
    }

    public interface OnEditTextChangeListener {
        void afterTextChanged(Editable s);
    }

    /**
     * Resets the box in one call: it applies the input type, then the icon and mask flags, then
     * clears the text, which hides the clear icon through the watcher. Last it sets the hint,
     * which it reads from a string resource id.
     */
    public void setEditTextDefault(int inputType, boolean isShowIcon, boolean isDisplay, int hint) {
        setInputType(inputType);
        setDisplay(isShowIcon, isDisplay);
        setText("");
        setEditTextHint(getContext().getString(hint));

    }

    public EditText getInputBoxEd() {
        return inputBoxEd;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because this widget is the single click listener for both icons.
        int id = v.getId();
        if (id == R.id.iv_display_status) {
            // Flipping the flag and then reapplying it keeps the icon image and the mask in step.
            isDisplay = !isDisplay;
            setPasswordDisplay();
        } else if (id == R.id.iv_delete) {
            deleteContent();
        }
    }
}
