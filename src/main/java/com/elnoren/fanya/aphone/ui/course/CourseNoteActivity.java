/*
 * Lists the notes of the course held in Global.curCourse and opens a tapped note in
 * KnowledgeNoteActivity. doInBackground fetches the notes through Api.courseNotes, and loadSuccess
 * hands the list to CourseNoteAdapter and refreshes it. A broadcast receiver registered in
 * onCreate repeats the load whenever a note-save broadcast arrives, and onDestroy unregisters it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgeNoteActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Note;

import java.util.ArrayList;

public class CourseNoteActivity extends BaseHttpLoadActivity<Void, ArrayList<Note>>{
	private ListView lv_note;
	private CourseNoteAdapter adapter;
	private BroadcastReceiver bcr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_note);
		// Every later step reads Global.curCourse, so without a course the activity closes before
		// the list, the load or the receiver is set up.
		if(Global.curCourse==null){
			finish();
			return;
		}
		lv_note=(ListView)findViewById(R.id.lv_note);
		adapter=new CourseNoteAdapter(this);
		lv_note.setAdapter(adapter);
		lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Note note=(Note) adapter.getItem(position);
				showNote(note);
			}
		});
		load();
		registerBcr();
	}
	
	public void registerBcr() {
        //设定要过滤的action值,使其与收到的广播的名称一致
        IntentFilter inf = new IntentFilter("com.mooc.savenotesuccess");
        //声明并实例化BroadcastReceiver对象
        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mooc.savenotesuccess".equals(action)) {
                	load();
                }
            }
        };
        //关联BroadcastReceiver对象和IntentFilter对象
        registerReceiver(bcr, inf);
    }
	
	public void showNote(Note note){
		Intent intent=new Intent(this, KnowledgeNoteActivity.class);
		Bundle data=new Bundle();
		data.putSerializable("note", note);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void loadSuccess(int loadid, ArrayList<Note> result) {
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Note> doInBackground(int loadid) {
		ArrayList<Note> list=Api.courseNotes(this,Global.curCourse.id,0,0);
		if(list!=null){
			for(Note note:list){
				// Links each note to its knowledge entry by nodeid and back again, so
				// CourseNoteAdapter can read the entry's label from the note.
				note.knowledge=Global.curCourse.getKnowledgeById(note.nodeid);
				note.knowledge.note=note;
			}
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
		// bcr stays null when onCreate returned early, so this check skips unregistering a
		// receiver that was never registered.
		if(bcr!=null){
			unregisterReceiver(bcr);
		}
		super.onDestroy();
	}

}
