/*
 * An EditText that looks like a plain button until edit mode is turned on. In edit mode it swaps
 * in an edit background and becomes focusable on a touch release. It reports the end of editing to
 * a FinishedCallback on focus loss in edit mode, on an IME action, or on finishEdit. A back press
 * goes to onSuperPressBack unless the text was marked dirty by a touch, in which case that press
 * only clears the flag.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenrolio.R;

public class ClassifyEditor extends EditText {

    /**
     * Starts false, so a new editor shows the default background until setEditMode(true).
     */
    private boolean isEditMode;
    FinishedCallback callback;
    private Drawable editModeDrawable;
    private Drawable defaultDrawable;
    /**
     * Set by a touch release in edit mode; cleared when the callback returns true, or by a back
     * press.
     */
    private boolean isDirty;

    public ClassifyEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is the first attribute of the ClassifyEditor styleable and gives the edit-mode
        // background.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClassifyEditor, defStyle, 0);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        editModeDrawable = a.getDrawable(0);
        a.recycle();
        // Without that attribute, the platform's edit_text drawable is used as the edit
        // background.
        if (editModeDrawable == null) {
            editModeDrawable = context.getResources().getDrawable(
                    android.R.drawable.edit_text);
        }
        // Whatever background the style gave is kept, so leaving edit mode can restore it.
        defaultDrawable = getBackground();
    }

    public ClassifyEditor(Context context, AttributeSet attrs) {
        // The default style is the button style, which is why the editor looks like a button
        // outside edit mode.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ClassifyEditor(Context context) {
        this(context, null);
    }

    /**
     * Acts on the back key's release: if dirty, the press only clears the flag; otherwise it calls
     * onSuperPressBack. The press is always passed on to super.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.e("ime", "onKeyPreIme");
        if (callback != null) {
            if(event.getAction()==KeyEvent.ACTION_UP){
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    if(!isDirty_2()){
                        callback.onSuperPressBack(this);
                    }else{
                        setDirty(false);
                    }
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        Log.e("ime", "onFocusChanged");
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus in edit mode counts as a finished edit; the dirty flag is cleared only if
        // the callback accepts the edit.
        if (!focused && isEditMode && callback != null) {
            if(callback.onFinishedEdited(this)){
                setDirty(false);
            }
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Any of these five IME actions ends the edit.
        if (callback != null
                && (actionCode == EditorInfo.IME_ACTION_DONE
                || actionCode == EditorInfo.IME_ACTION_SEND
                || actionCode == EditorInfo.IME_ACTION_NEXT
                || actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_GO)) {
            Log.e("ime", "onEditorAction");
            finishEdit();
        }
        super.onEditorAction(actionCode);
    }
    /**
     * Calls the callback without a null check, so a FinishedCallback must be set before it is
     * called.
     */
    public void finishEdit(){
        if(callback.onFinishedEdited(this)){
            setDirty(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("ime", "onTouchEvent");
        // The editor only becomes focusable when a touch is released in edit mode, and that touch
        // marks the text dirty.
        if (isEditMode && event.getAction() == MotionEvent.ACTION_UP) {
            requestEdit();
            setDirty(true);
        }
        return super.onTouchEvent(event);
    }

    public void setFinishedCallback(FinishedCallback callback) {// 一定要保证在onFocusChanged前调用这个方法
        Log.e("ime", "setFinishedCallback");
        this.callback = callback;
    }

    /**
     * 进入编辑模式，可编辑和保存
     */
    public void setEditMode(boolean isEditMode) {
        // Repeating the current mode does nothing, so the background is not reset on every rebind.
        if (isEditMode == this.isEditMode) {
            return;
        }
        this.isEditMode = isEditMode;
        setBackgroundDrawable(this.isEditMode ? editModeDrawable
                : defaultDrawable);
        // Leaving edit mode takes away focusability, so later taps act as clicks.
        if (!isEditMode) {
            cannelEdit();
        }
    }

    @Override
    public boolean isInEditMode() {
        return isEditMode;
    }

    /**
     * 请求编辑状态，并将焦点切换到本编辑窗口
     */
    private void requestEdit() {
        if (isEditMode) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    /**
     * 取消编辑状态
     */
    public void cannelEdit() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public static interface FinishedCallback {

        /**
         * 实体编辑回调方法
         */
        boolean onFinishedEdited(ClassifyEditor textView);

        void onSuperPressBack(ClassifyEditor classifyEditor);

    }
    private boolean isDirty_2() {
        return isDirty;
    }
    public void setDirty(boolean b) {
        isDirty = b;
    }
}
