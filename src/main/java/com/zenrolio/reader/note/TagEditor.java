/*
 * Edits a tag's text and commits it on touch-up: a new tag takes a pooled TagLayer from the
 * container at the point given to setInitPosition, while the tag given to setTarget has its text
 * replaced. After a commit the keyboard is hidden, the field is cleared, the editor is hidden and
 * the selection is reset; empty text only hides the editor and shows a toast. The container, pop
 * container and note view are set through their setters before use.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.util.StatWrapper;

/**
 * 说明：标签编辑器
 */
public class TagEditor extends LinearLayout {
	public NoteContainer mNoteContainer;
	public NotePopViewContainer mNotePopViewContainer;
	public EditText mTagText;
	public NoteView mNoteView;
	private TagLayer target;
	private boolean isNewAdd; // 是否为新添加的标签
	private float mZoomCurValue;
	private float mX;
	private float mY;
	private Context mContext;

	public TagEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		isNewAdd = false;
		// -1 marks that no position is set; a new tag is not created until setInitPosition
		// supplies coordinates.
		mX = -1;
		mY = -1;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tagedt, this);
		mTagText = (EditText) findViewById(R.id.mTagText);
	}

	public void setTarget(TagLayer tag) {
		target = tag;
	}

	public void setInitPosition(float x, float y, float zoomValue) {
		mX = x;
		mY = y;
		mZoomCurValue = zoomValue;
	}

	public void setNoteContainer(NoteContainer container) {
		mNoteContainer = container;
	}

	public void setNotePopViewContainer(NotePopViewContainer popContainer) {
		mNotePopViewContainer = popContainer;
	}

	public void setNoteView(NoteView nv) {
		mNoteView = nv;
	}

	/**
	 * Consumes every touch; only ACTION_UP acts, and only once a container is attached.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (null != mNoteContainer) {
				if (!"".equals(mTagText.getText().toString())) {
					if (isNewAdd) {
						if (mX == -1 || mY == -1) {
							break;
						}
						// Refills the pool when it is empty so pop() has a layer to return.
						if (mNoteContainer.mTagCache.isEmpty()) {
							mNoteContainer.addTagCache();
						}
						TagLayer tl = mNoteContainer.mTagCache.pop();
						String ct = mTagText.getText().toString();
						// A new tag starts as a 72 by 72 box from the initial point; onChange then
						// applies the current zoom and the container's offsets.
						tl.init(mX, mY, mX + 72.0F, mY
								+ 72.0F, mZoomCurValue,
								ct, TagEditor.this, mNoteView);
						tl.onChange(mZoomCurValue,
								mNoteContainer.getLayerOffsetX(),
								mNoteContainer.getLayerOffsetY());
						this.setTitle(tl);
						mNoteContainer.addTagInUse(tl);
						tl.show();
						tl.invalidate();
						isNewAdd = false;
						StatWrapper.onAnnoNote(mContext);
					} else {
						// An edit with no target set does nothing and leaves the editor open.
						if (null == target) {
							break;
						}
						target.mStr = mTagText.getText().toString();
						this.setTitle(target);
						target.updateTagLayer();
						// 标签模式（7）下恢复底部工具栏
						if (mNoteContainer.mToolBarBottom.getVisibility() == View.GONE
								&& mNoteView.mNoteStyle == 7) {
							mNoteContainer.mToolBarBottom
									.setVisibility(View.VISIBLE);
						}
					}
					hideSoftInput();
					mTagText.setText("");
					this.setVisibility(View.GONE);
					mNotePopViewContainer.setmSelectedNote(null);
				} else {
					this.setVisibility(View.GONE);
					this.hideSoftInput();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.tagedit_empty), 1000).show();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Shows up to five characters; longer text is cut to five followed by " ...", so "bookmark"
	 * shows "bookm ...".
	 */
	public void setTitle(TagLayer tl) {
		int length = tl.mStr.length();
		if (length <= 5) {
			tl.mTagStr.setText(tl.mStr);
		} else {
			tl.mTagStr.setText(new StringBuilder(tl.mStr.substring(0, 5)).append(
					" ...").toString());
		}
	}

	public boolean isNewAdd() {
		return isNewAdd;
	}

	public void setNewAdd(boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
}
