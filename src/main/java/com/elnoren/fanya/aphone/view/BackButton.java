/*
 * Text-style back button: the constructor sets the back label, 16sp text and drawable padding, and
 * a click calls onBackPressed on the host Activity.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;

public class BackButton extends TextView implements View.OnClickListener {

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCompoundDrawablePadding(3);
        this.setText(R.string.back);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Casts the context, so the view must be inflated with an Activity context.
     */
    @Override
	public void onClick(View v) {
    	 ((Activity) getContext()).onBackPressed();
	}

}
