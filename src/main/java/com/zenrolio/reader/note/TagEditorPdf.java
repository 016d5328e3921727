/*
 * Provides the text-entry panel for a PDF note and hands its result to the PdfNoteView set through
 * setPdfNoteView. The panel acts only when a touch is lifted. Non-empty text is saved to the note,
 * then the panel hides the keyboard, clears itself and disappears. Empty text hides the panel,
 * then either reshows the popup bar or blanks the note's text, depending on the view's noteStatus,
 * and shows a toast.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrolio.R;

public class TagEditorPdf extends LinearLayout {
	
	private Context mContext;
	public EditText mTagText;
	private float mX;
	private float mY;
	private float mZoomCurValue;
	private boolean isNewAdd;
	private PdfNoteView pdfNoteView;

	public TagEditorPdf(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		isNewAdd = false;
		mX = -1;
		mY = -1;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root adds the layout's children to this panel, so findViewById
		// below can locate the text field.
		inflater.inflate(R.layout.tagedt, this);
		mTagText = (EditText) findViewById(R.id.mTagText);
	}

	public void setInitPosition(float x, float y, float zoomValue) {
		mX = x;
		mY = y;
		mZoomCurValue = zoomValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP does work; down and move fall through so that the final return can still
		// claim the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			String s = mTagText.getText().toString();
			if (null != s && !"".equals(s)) {
				if(pdfNoteView != null){
					pdfNoteView.saveNoteText(s);
				}
				
				hideSoftInput();
				// Cleared after saving so the next note opens with an empty field.
				mTagText.setText("");
				this.setVisibility(GONE);
			} else {
				this.setVisibility(GONE);
				hideSoftInput();
				if(pdfNoteView != null){
					if(pdfNoteView.noteStatus == 0){// new note: show the popup bar again
						pdfNoteView.showNotePopupBar(pdfNoteView.noteStatus);
					}else if(pdfNoteView.noteStatus == 1){// existing note: clear its text
						pdfNoteView.updateNoteText("");
					}
				}
				// The warning is shown in both empty-text branches, whether or not a note view is
				// attached.
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.tagedit_empty),
						1000).show();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this panel.
		return true;
	}
	
	public void setText(String text){
		// A null argument leaves the current text unchanged.
		if(text != null){
			mTagText.setText(text);
		}
	}

	public boolean isNewAdd() {
		return isNewAdd;
	}

	public void setNewAdd(boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}

	public void setPdfNoteView(PdfNoteView pdfnoteview) {
		this.pdfNoteView = pdfnoteview;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(mContext.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	

}
