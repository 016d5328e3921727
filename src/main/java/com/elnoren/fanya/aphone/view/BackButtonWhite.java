/*
 * White variant of BackButton: after the base constructor sets the label and click handling, it
 * adds the white back icon on the left and white text.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.elnoren.fanya.aphone.R;

public class BackButtonWhite extends BackButton {

    public BackButtonWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
        this.setTextColor(Color.WHITE);
    }

}
