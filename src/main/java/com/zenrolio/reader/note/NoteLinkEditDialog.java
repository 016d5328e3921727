/*
 * Edits the link attached to a note in a dialog, either a URL (type 0) or a page inside the book
 * (type 3, given by page type and page number). The caller sets the NoteLink and the OK/Cancel
 * listener before the dialog is first shown. onCreate wires the views, and onStart loads the
 * link's current values into them. The switch buttons choose which panel is visible and set
 * linkType. The page-type field opens a popup listing only the types the ReaderEx context reports
 * as having pages, and setNoteLinkAttribute validates the active panel and writes it back to the
 * NoteLink, returning whether it did.
 */
package com.zenrolio.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteLinkEditDialog extends Dialog {
	
	/**标注链接类型：0为超链接，3为内部链接*/
	private int linkType;
	
	//切换外部链接和内部链接的按钮
	private Button btnSwitchInnerLink;
	private Button btnSwitchHttpLink;

	private LinearLayout llInnerLink;
	private LinearLayout llHttpLink;
	
	//内部链接
	private EditText etPageNo;
	private EditText etPageType;
	
	//外部链接
	private EditText etHttpLink;
	
	//默认为正文页
	private int pageType=6;
	/**
	 * Index 0 is empty so that each array index equals the numeric page type used as a key by
	 * getBookPageInfo and stored by setmPageType; getData starts at 1.
	 */
	private static final String[] pageTypes={"","封面页","书名页","版权页","前言页",
		"目录页","正文页","插页","附录页","封底页"};
	//页类型选择框
	private PopupWindow pageTypesPopup;
		
	private NoteLink noteLink;

	//确定/取消的onclick
	View.OnClickListener okNoBtnsOnClickListener;
	private Button btnNoteLinkEditOk;
	private Button btnNoteLinkEditCancle;
	
	private Context context;
	
	/**
	 * The context must be a ReaderEx, because getData and checkPageNum cast it to read the book
	 * page info.
	 */
	public NoteLinkEditDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public NoteLinkEditDialog(Context context, int theme) {
		super(context, theme);
		// Both constructors store context, which showPageTypesPopup, getData, checkPageNum and
		// the Toasts use.
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_note_edit_link);
		// Must follow setContentView, since the lookups search the layout it inflates.
		injectViews();
		SwitchBtnOnClickListener listener = new SwitchBtnOnClickListener();
		btnSwitchHttpLink.setOnClickListener(listener);
		btnSwitchInnerLink.setOnClickListener(listener);
		// The listener is read only here, so setOkNoBtnsOnClickListener has to run before the
		// dialog is first created for OK and Cancel to respond.
		btnNoteLinkEditCancle.setOnClickListener(okNoBtnsOnClickListener);
		btnNoteLinkEditOk.setOnClickListener(okNoBtnsOnClickListener);
		etPageType.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPageTypesPopup(v);
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, so the views are refilled from noteLink each time and overwrite any
		// text the user left there.
		getNoteLinkAttribute();
	}
	
	/**
	 * 弹出页类型框
	 * @param v
	 */
	protected void showPageTypesPopup(View v) {
		// Builds the popup only when none is open, so taps while it is showing do nothing; each
		// rebuild re-reads the list from getData and anchors it below the tapped field.
		if(pageTypesPopup==null||!pageTypesPopup.isShowing()){
			View view = LayoutInflater.from(context).inflate(R.layout.book_note_link_pagetypes_popup, null);
			final ListView lvPageTypes = (ListView)view.findViewById(R.id.lvNoteLinkPageTypes);
			SimpleAdapter adapter = new SimpleAdapter(context, getData(), 
					R.layout.book_note_link_edit_pagetype_item, new String[]{"pageType"},
					new int[]{R.id.tvText});
			lvPageTypes.setAdapter(adapter);
			lvPageTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String,Object> item = (Map<String, Object>) lvPageTypes.getAdapter().getItem(position);
					etPageType.setText((String)item.get("pageType"));
					pageType = (Integer)item.get("pageTypeI");
					pageTypesPopup.dismiss();
				}
			});
			pageTypesPopup = new PopupWindow(view,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(686869);
			pageTypesPopup.setBackgroundDrawable(dw);
			pageTypesPopup.setFocusable(true);
			pageTypesPopup.setOutsideTouchable(false);
			pageTypesPopup.showAsDropDown(v);
		}
	}
	
	/**
	 * Returns one map per page type with a positive count in the book page info, skipping index 7.
	 * If there is no page info, the list is empty and the popup has no rows. Example: info {1:1,
	 * 6:200, 7:4} yields 封面页 with 1 and 正文页 with 6.
	 */
	private List<Map<String,Object>> getData(){
		List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
		HashMap<Integer, Integer> pageInfo = ((ReaderEx)context).getBookPageInfo();
		if(pageInfo==null){
			return list;
		}
		for (int i = 1; i < pageTypes.length; i++) {
			if(pageInfo.get(i)!=null&&pageInfo.get(i)>0&&i!=7){//跳过插页
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("pageType", pageTypes[i]);
				item.put("pageTypeI", i);
				list.add(item);
			}
		}
		return list;
	}
	
	private void injectViews(){
		btnSwitchInnerLink = (Button)findViewById(R.id.btnInnerLink);
		btnSwitchHttpLink = (Button)findViewById(R.id.btnHttpLink);
		llInnerLink = (LinearLayout)findViewById(R.id.llInnerLink);
		llHttpLink = (LinearLayout)findViewById(R.id.llHttpLink);
		
		btnNoteLinkEditOk = (Button)findViewById(R.id.btnNoteLinkEditOK);
		btnNoteLinkEditCancle = (Button)findViewById(R.id.btnNoteLinkEditCancle);
		
		etPageNo = (EditText)findViewById(R.id.etPageNo);
		etPageType = (EditText)findViewById(R.id.etPageType);
		etHttpLink = (EditText)findViewById(R.id.etHttpLink);
	}
	
	public void setOkNoBtnsOnClickListener(View.OnClickListener listener){
		this.okNoBtnsOnClickListener = listener;
	}
	
	/**
	 * Shows the URL panel and styles the URL button as pressed. setInnerLinkSelected mirrors this,
	 * and these two methods are the only writers of linkType.
	 */
	private void setHttpLinkSelected(){
		llInnerLink.setVisibility(View.GONE);
		llHttpLink.setVisibility(View.VISIBLE);
		
		//改变按钮样式
		btnSwitchInnerLink.setBackgroundResource(R.drawable.note_link_edit_btn_left_up);
		btnSwitchHttpLink.setBackgroundResource(R.drawable.note_link_edit_btn_right_down);
		
		btnSwitchInnerLink.setTextColor(Color.WHITE);
		btnSwitchHttpLink.setTextColor(Color.rgb(125, 77, 19));
		
		linkType = 0;
	}
	
	private void setInnerLinkSelected(){
		llInnerLink.setVisibility(View.VISIBLE);
		llHttpLink.setVisibility(View.GONE);
		
		btnSwitchInnerLink.setBackgroundResource(R.drawable.note_link_edit_btn_left_down);
		btnSwitchHttpLink.setBackgroundResource(R.drawable.note_link_edit_btn_right_up);
		
		btnSwitchInnerLink.setTextColor(Color.rgb(125, 77, 19));
		btnSwitchHttpLink.setTextColor(Color.WHITE);
		
		linkType = 3;
	}
	
	/**
	 * Shared by both switch buttons, it picks the panel from the clicked view's id; any other id
	 * is ignored.
	 */
	class SwitchBtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnInnerLink:
				setInnerLinkSelected();
				break;
			case R.id.btnHttpLink:
				setHttpLinkSelected();
				break;
			}
		}
		
	}

	public NoteLink getNoteLink() {
		return noteLink;
	}

	public void setNoteLink(NoteLink oldNoteLink) {
		this.noteLink = oldNoteLink;
	}
	
	/**
	 * 获取标注链接属性
	 */
	public void getNoteLinkAttribute(){
		// For type 3, it selects the inner panel and fills type and number only when the stored
		// page type is positive; otherwise the current pageType and fields stay. For type 0, it
		// fills the URL. A null noteLink or any other type leaves the views untouched.
		if(noteLink!=null){
			if(noteLink.getmType()==3){//如果是内部链接
				setInnerLinkSelected();
				if(noteLink.getmPageType()>0){
					pageType = noteLink.getmPageType();
					etPageType.setText(pageTypes[pageType]);
					etPageNo.setText(String.valueOf(noteLink.getmPageNum()));
				}
			}else if(noteLink.getmType()==0){//如果是超链接
				setHttpLinkSelected();
				etHttpLink.setText(noteLink.getmURL());
			}
		}
	}
	
	/**
	 * 设置标注的标注链接属性
	 * @return 是否设置成功
	 */
	public boolean setNoteLinkAttribute(){
		boolean success = false;
		if(noteLink!=null){
			if(linkType == 3){
				String strPageNo = etPageNo.getText().toString();
				if(strPageNo==null||strPageNo.equals("")){
					Toast.makeText(context, 
							context.getString(R.string.note_pageno_not_null),
							Toast.LENGTH_SHORT).show();
					return success;
				}
				// The pattern rejects "0", "07", "-3" and " 5", so string2int below only sees
				// plain positive digit strings.
				if(!checkPositiveInteger(strPageNo)){
					Toast.makeText(context, 
							context.getString(R.string.note_pageno_positive_integer),
							Toast.LENGTH_SHORT).show();
					return success;
				}
				int pageNo = NumberUtil.string2int(strPageNo);
				// A result other than -1 is the total page count of that type, shown in the range error
				// message.
				int pageNumber = checkPageNum(pageType, pageNo);
				if(pageNumber!=-1){
					Toast.makeText(context, 
							context.getString(R.string.note_pageno_range_error,pageTypes[pageType], pageNumber),
							Toast.LENGTH_SHORT).show();
					return success;
				}
				noteLink.setmType(linkType);
				noteLink.setmPageType(pageType);
				noteLink.setmPageNum(pageNo);
				
			}else if(linkType == 0){
				String strHttpUrl = etHttpLink.getText().toString();
				if(strHttpUrl==null||strHttpUrl.equals("")){
					Toast.makeText(context, 
							context.getString(R.string.note_url_not_null),
							Toast.LENGTH_SHORT).show();
					return success;
				}
				if(!strHttpUrl.startsWith("http://")){
					Toast.makeText(context, 
							context.getString(R.string.note_url_format_error),
							Toast.LENGTH_SHORT).show();
					return success;
				}
				noteLink.setmType(linkType);
				noteLink.setmURL(strHttpUrl);
			}else{
				return success;
			}
			return true;
		}
		return success;
	}
	
	/**
	 * 页码超出该页类型的范围时返回该类型的总页数，否则返回-1
	 */
	private int checkPageNum(int pageType, int pageNo) {
		// Returns -1 when pageNo is in 1..total. Example: with a total of 50, page 50 gives -1 and
		// page 51 gives 50. When there is no page info, the total is 0, so every page number is
		// rejected with 0.
		int r = -1;
		HashMap<Integer, Integer> bookPageInfo = ((ReaderEx)context).getBookPageInfo();
		Integer pageTotalNumber = bookPageInfo==null?null:bookPageInfo.get(pageType);
		// A page type that is missing from bookPageInfo counts as having zero pages.
		int total = pageTotalNumber==null?0:pageTotalNumber;
		if(pageNo<=0||pageNo>total){
			r=total;
		}
		return r;
	}
	
	private boolean checkPositiveInteger(String str){
		// The whole string must be one digit from 1 to 9 followed by any digits; the pattern is
		// compiled on each call.
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
