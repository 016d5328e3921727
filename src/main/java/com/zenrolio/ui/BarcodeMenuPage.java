/*
 * Menu page run as a child of an IHostActivity group, offering a barcode scan and a panel for
 * typing an ISBN. Scan opens the capture screen through the parent's switchActivity. Manual entry
 * slides the hidden panel up and shows the keyboard. Search and Cancel slide it down, and Search
 * reads the text and opens CaptureISBNResult only once that animation has ended. Back closes the
 * panel when it is showing and otherwise hands control back to the parent. Each button darkens
 * while pressed through a color filter.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.zenrolio.R;
import com.zenrolio.util.StatWrapper;

public class BarcodeMenuPage extends Activity implements View.OnClickListener,View.OnTouchListener {
	private Button btnBeginBarcodeScanner;
	private Button btnManualInputISBN;
	private View viewManualInputISBN;
	private EditText etIsbn;
	private Button btnCancel;
	private Button btnSearch;
	
	private Animation slideInBottomAnim;
	private Animation slideOutBottomAnim;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_menu_page);
		injectViews();
		slideInBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		btnBeginBarcodeScanner.setOnClickListener(this);
		btnBeginBarcodeScanner.setOnTouchListener(this);
		btnManualInputISBN.setOnClickListener(this);
		btnManualInputISBN.setOnTouchListener(this);
		btnCancel.setOnClickListener(this);
		btnCancel.setOnTouchListener(this);
		btnSearch.setOnClickListener(this);
		btnSearch.setOnTouchListener(this);
		
		viewManualInputISBN.setVisibility(View.GONE);
	}
	
	/**
	 * The text field and the panel buttons are looked up inside viewManualInputISBN rather than in
	 * the whole layout.
	 */
	private void injectViews(){
		btnBeginBarcodeScanner = (Button) findViewById(R.id.btnBeginBarcodeScanner);
		btnManualInputISBN = (Button) findViewById(R.id.btnManualInputISBN);
		
		viewManualInputISBN = findViewById(R.id.manualInputIsbn);
		etIsbn = (EditText) viewManualInputISBN.findViewById(R.id.etISBN);
		btnCancel = (Button) viewManualInputISBN.findViewById(R.id.btnCancel);
		btnSearch = (Button) viewManualInputISBN.findViewById(R.id.btnSearch);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// getParent must be an IHostActivity, as it is when the group hosts this page.
		case R.id.btnBeginBarcodeScanner:{
			Intent intent = new Intent(this, CaptureActivity.class);
			((IHostActivity)getParent()).switchActivity("CaptureActivity", intent);
			StatWrapper.onScanBarcode(this);
			break;
		}
		case R.id.btnManualInputISBN:{
			// The field is cleared and focused after the panel becomes visible, so showSoftInput
			// targets a focused field.
			inputIsbnViewIn();
			etIsbn.setText("");
			etIsbn.requestFocus();
			imm.showSoftInput(etIsbn, 0);
			StatWrapper.onScanBarcodeManual(this);
			break;
		}
		case R.id.btnSearch:{
			// The search itself starts only when the slide-out ends, inside inputIsbnViewOut.
			inputIsbnViewOut(true);
			imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
			break;
		}
		case R.id.btnCancel:{
			inputIsbnViewOut(false);
			imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
			break;
		}
		}
	}
	
	/**
	 * Empty input shows a toast and stays on the page. Otherwise the ISBN goes in the
	 * "CaptureIsbn" extra, and the class's canonical name serves as both the intent action and the
	 * child id.
	 */
	private void isbnSearch(){
		String isbn = etIsbn.getText().toString();
		if(isbn.equals("")){
			Toast.makeText(this, "请输入ISBN号", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(CaptureISBNResult.class.getCanonicalName());
			intent.putExtra("CaptureIsbn", isbn);
			((IHostActivity)getParent()).switchActivity(CaptureISBNResult.class.getCanonicalName(), intent);
		}
	}
	
	private void inputIsbnViewIn() {
		// The listener does nothing, but it replaces any listener already set on this shared
		// animation.
		slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		viewManualInputISBN.setVisibility(View.VISIBLE);
		viewManualInputISBN.startAnimation(slideInBottomAnim);
	}
	
	private void inputIsbnViewOut(final boolean isSearch) {
		// Does nothing when the panel is already hidden, so a second Cancel or Back neither
		// replays the animation nor starts a search.
		if (viewManualInputISBN.getVisibility() == View.VISIBLE) {
			slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The panel is hidden here, not before the animation starts, so it stays
					// visible while it slides out.
					viewManualInputISBN.setVisibility(View.GONE);
					if(isSearch){
						isbnSearch();
					}
				}
			});
			viewManualInputISBN.startAnimation(slideOutBottomAnim);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open panel; only when the panel is closed does back reach the
		// parent group.
		if (viewManualInputISBN.getVisibility() == View.VISIBLE){
			inputIsbnViewOut(false);
			imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
		}else{
			((IHostActivity)getParent()).back();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back is handled here on key up. When the panel is hidden it returns false, leaving the
		// event unhandled instead of passing it to super.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
			if (viewManualInputISBN.getVisibility() == View.VISIBLE){
				inputIsbnViewOut(false);
				imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
			}else{
				return false;
			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// On press the matrix's offset column subtracts 50 from each of red, green and blue, so a
		// white 255 channel becomes 205; on release the identity matrix restores the colours.
		// Returning false lets onClick still fire.
		if(e.getAction()==MotionEvent.ACTION_DOWN){
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(new float[] { 
					1, 0, 0, 0, -50, 
					0, 1, 0, 0, -50, 
					0, 0, 1, 0, -50, 
					0, 0, 0, 1, 0 }));
			// Setting the same background again redraws the view with the changed filter.
			v.setBackgroundDrawable(v.getBackground());
		}else if(e.getAction()==MotionEvent.ACTION_UP){
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(new float[] { 
					1, 0, 0, 0, 0, 
					0, 1, 0, 0, 0, 
					0, 0, 1, 0, 0, 
					0, 0, 0, 1, 0 }));
			v.setBackgroundDrawable(v.getBackground());
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}
}
