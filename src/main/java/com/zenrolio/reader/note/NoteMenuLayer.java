/*
 * Floating menu of note action buttons that places itself at coordinates it stores rather than
 * where its parent lays it out. The constructor inflates the given layout into this view and shows
 * a different button set for a note layer (color, size, delete) than for a tag layer (text, color,
 * delete). setBtnListener sends all five buttons to one NoteMenuBtnListener and keeps that
 * listener's layer. setPosition stores the box and invalidates, and onDraw reapplies the box
 * through layout().
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrolio.R;
import com.zenrolio.reader.util.DisplayUtil;

public class NoteMenuLayer extends LinearLayout {
	public final static int LAYER_TYPE_NOTE = 1;
	public final static int LAYER_TYPE_TAG = 2;
	/**
	 * Static and shared by every instance; each constructor overwrites both with dp2px values for
	 * its context, so the initial values hold only until the first construction.
	 */
	public static int normalWidth = (int) (62 * 2.8);
	public static int normalHeight = 62;
	private INoteLayer mLayer;
	private int mLeft;
	private int mTop;
	private int mBottom;
	private int mRight;
	private NotePopViewContainer.NoteMenuBtnListener mBtnListener;
	private Button ibtnNoteText;
	private Button ibtnNoteColor;
	private Button ibtnNoteSize;
	private Button ibtnNoteDel;
	private Button ibtnNoteEdit;

	public Button getIbtnNoteText() {
		return ibtnNoteText;
	}

	public void setIbtnNoteText(Button ibtnNoteText) {
		this.ibtnNoteText = ibtnNoteText;
	}

	public Button getIbtnNoteColor() {
		return ibtnNoteColor;
	}

	public void setIbtnNoteColor(Button ibtnNoteColor) {
		this.ibtnNoteColor = ibtnNoteColor;
	}

	public Button getIbtnNoteSize() {
		return ibtnNoteSize;
	}

	public void setIbtnNoteSize(Button ibtnNoteSize) {
		this.ibtnNoteSize = ibtnNoteSize;
	}

	public Button getIbtnNoteDel() {
		return ibtnNoteDel;
	}

	public void setIbtnNoteDel(Button ibtnNoteDel) {
		this.ibtnNoteDel = ibtnNoteDel;
	}

	public Button getIbtnNoteEdit() {
		return ibtnNoteEdit;
	}

	public void setIbtnNoteEdit(Button ibtnNoteEdit) {
		this.ibtnNoteEdit = ibtnNoteEdit;
	}

	public NoteMenuLayer(Context context, int layout, int layer_type) { // 构造方法
		super(context);
		// onDraw is where the stored box is applied, so drawing must stay enabled for this layout.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, this);
		
		ibtnNoteText = (Button)view.findViewById(R.id.ibtn_text_note);  
		ibtnNoteColor = (Button)view.findViewById(R.id.ibtn_color_note);   
		ibtnNoteSize = (Button)view.findViewById(R.id.ibtn_size_note);  
		ibtnNoteDel = (Button)view.findViewById(R.id.ibtn_del_note);  
		ibtnNoteEdit = (Button)view.findViewById(R.id.ibtn_edit_note);  
		normalWidth = DisplayUtil.dp2px(context, 173);
		normalHeight = DisplayUtil.dp2px(context, 62);
		//初始位置在可见区域之外，等待setPosition定位
		mLeft = 1 - normalWidth;
		mTop = 1 - normalHeight;
		mBottom = 1;
		mRight = 1;
		
		// Any other layer type keeps the inflated layout's visibilities; the edit button's
		// visibility is never changed here.
		if(layer_type == LAYER_TYPE_NOTE){
			ibtnNoteText.setVisibility(View.GONE);
			ibtnNoteColor.setVisibility(View.VISIBLE);
			ibtnNoteDel.setVisibility(View.VISIBLE);
			ibtnNoteSize.setVisibility(View.VISIBLE);
		}else if(layer_type == LAYER_TYPE_TAG){
			ibtnNoteText.setVisibility(View.VISIBLE);
			ibtnNoteColor.setVisibility(View.VISIBLE);
			ibtnNoteDel.setVisibility(View.VISIBLE);
			ibtnNoteSize.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Re-applies the stored box on every draw, overriding whatever bounds the parent assigned.
		layout();
		super.onDraw(canvas);
	}
	
	protected void layout() {
		layout(mLeft, mTop, mRight, mBottom);
	}
	
	/**
	 * 给按钮添加点击事件，并把点击后的标注层获取
	 */
	public void setBtnListener(NotePopViewContainer.NoteMenuBtnListener btnListener) {
		mBtnListener = btnListener;
		ibtnNoteText.setOnClickListener(mBtnListener);
		ibtnNoteColor.setOnClickListener(mBtnListener);
		ibtnNoteSize.setOnClickListener(mBtnListener);
		ibtnNoteDel.setOnClickListener(mBtnListener);
		ibtnNoteEdit.setOnClickListener(mBtnListener);
		// The listener must be non-null here; its layer is read once at this point and is not
		// refreshed later.
		mLayer = mBtnListener.getmLayer();
	}
	
	/**
	 * Keeps the normal size and only moves the box. Example: left 100 and top 40 with normalWidth
	 * 400 and normalHeight 140 give the box (100,40)-(500,180), which takes effect on the next
	 * draw.
	 */
	public void setPosition(int left, int top) {
		mLeft = left;
		mTop = top;
		mRight = mLeft + normalWidth;
		mBottom = mTop + normalHeight;
		invalidate();
	}
}
