/*
 * Only sets activity_notice_group as its content view; it wires no views, adapters or data loading
 * of its own.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.os.Bundle;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;

/**
 * 通知列表
 */
public class NoticeGroupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_group);
    }
}
