/*
 * Lists the book's notes and returns the chosen one's page to the caller. Notes come from the
 * shared ReaderEx.mNoteXmlParser as maps whose "pageNum" is a String and "pageType" an Integer,
 * and they are shown sorted by page type, then by page number. A tap finishes with result code 1
 * and the page as extras. A long press or the clear-all button opens a confirmation dialog that
 * removes notes both from the parser and from the list.
 */
package com.zenrolio.reader.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenrolio.R;
import com.zenrolio.reader.ReaderEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NoteListActivity extends Activity {
	private BookNoteAdapter mBNAdapter;
	/**
	 * The list the adapter displays. It changes only on the UI thread (the loader's runOnUiThread
	 * block and the dialog callbacks), and each change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> noteList;
	ListView mNoteListView;
	Button btnClearAll;
	private NoteXmlParser mNoteXmlParser;
	ReaderEx.NoteHandler noteHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_note_list_popup);
		// Static field of ReaderEx; it must already be set when this activity starts.
		mNoteXmlParser = ReaderEx.mNoteXmlParser;
		mNoteListView = (ListView) findViewById(R.id.note_list_lv_list);
		btnClearAll = (Button)findViewById(R.id.btn_delete_all_note);

		noteList = new ArrayList<Map<String, Object>>();
		mBNAdapter = new BookNoteAdapter(NoteListActivity.this, noteList);
		
		// The notes are read on a background thread into a list of its own, then added to
		// noteList, sorted and shown on the UI thread. noteHandler is never assigned here, so it is
		// passed as null.
		new Thread() {
			@Override
			public void run(){
				final List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
				mNoteXmlParser.getNoteList(notes, noteHandler);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						noteList.addAll(notes);
						NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
						Collections.sort(noteList, noteListItemComparator);
						mBNAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		
		mNoteListView.setAdapter(mBNAdapter);
		mNoteListView.setOnItemClickListener(new NoteListViewItemListener());//点击显示
		mNoteListView.setOnItemLongClickListener(new NoteListViewItemLongListener());//长按删除
		//按钮清空所有笔记
		btnClearAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing while the list is empty, which includes the time before the
				// background load has added anything.
				if(noteList!=null&&noteList.size()>0){
					createAlertDlg(
						getString(R.string.note_sure_to_delete_all)
					, -1).show();
				}
			}
		});		
	}
	
	/**
	 * Position -1 deletes every note. Any other value is an index into noteList: removePage
	 * receives that row's page number and type as strings, and the row is then dropped. The index
	 * is read when OK is pressed, so it must still point at the same row.
	 */
	public Dialog createAlertDlg(String msg, final int position) {
		return new AlertDialog.Builder(NoteListActivity.this)
				.setTitle(R.string.note_alert).setMessage(msg)
				.setPositiveButton(R.string.note_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(position==-1){
									//删除所有书的笔记
									mNoteXmlParser.removeAll();
									noteList.clear();
									mBNAdapter.notifyDataSetChanged();
								}else{
									//按页删除笔记
									int pageNum = Integer.parseInt((String)(noteList
											.get(position).get("pageNum")));
									int pageType = (Integer)noteList.get(position)
											.get("pageType");
									mNoteXmlParser.removePage(String.valueOf(pageNum),
											String.valueOf(pageType));
									noteList.remove(position); 
									mBNAdapter.notifyDataSetChanged();
								}
							} 
						}).setNegativeButton(R.string.note_cancle, null).create();

	}
	
	/**
	 * 笔记按照页类型和页码先后排序 
	 */
	class NoteListItemComparator implements Comparator<Map<String, Object>>{
		/**
		 * Orders by pageType, then by the numeric value of pageNum, so "9" sorts before "10",
		 * which a plain String comparison would reverse; Integer.parseInt throws on a non-numeric
		 * pageNum.
		 */
		@Override
		public int compare(Map<String, Object> book1, Map<String, Object> book2) {
			int flag = 0;  
			String strPageNum1 = (String)book1.get("pageNum");
			String strPageNum2 = (String)book2.get("pageNum");
			int pageType1 = (Integer)book1.get("pageType");
			int pageType2 = (Integer)book2.get("pageType");

			if (pageType1 > pageType2) {  
			    flag = 1;  
			} else if (pageType1 < pageType2) {  
			    flag = -1;  
			} else {  
				int nPageNum1 = Integer.parseInt(strPageNum1);
				int nPageNum2 = Integer.parseInt(strPageNum2);
				if(nPageNum1>nPageNum2){
					flag = 1;
				}else if(nPageNum1<nPageNum2){
					flag = -1;
				}else{
					flag = 0;  
				}
			} 
			return flag;  
		}
	}
	
	/**
	 * 列表项点击响应
	 */
	class NoteListViewItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	int pageNum = Integer.parseInt((String)(noteList.get(position).get("pageNum")));
			int pageType = (Integer)noteList.get(position).get("pageType");

			Intent intent = new Intent();
			intent.putExtra("pageType", pageType);
			intent.putExtra("pageNo", pageNum);  
	        // The caller receives result code 1 with the extras "pageType" and "pageNo".
	        setResult(1, intent);  
	        finish();
        }

    }

	/**
	 * 列表项长按事件
	 */
	class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			createAlertDlg(
					getString(R.string.note_sure_to_delete_page)
				, position).show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire and close the activity.
			return true;
		}
		
	}


}
