/*
 * Shows and edits the user's note for one chapter, as a page of the chapter pager. Once the
 * activity is created, the chapter and ids are read from the arguments and the note is fetched;
 * its HTML content fills the editor. When the fragment pauses, saveNote converts the edited text
 * to HTML and sends it through SaveNote only if it differs from the loaded content. A reply of
 * "success" is then broadcast.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.DateUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Note;

public class KnowlegeNoteFragment extends
		BaseHttpLoadFragment<Void, Note> {
	private Knowledge knowledge;
	private String clazzId,courseId;
	private Note note;
	private TextView tv_label;
	private TextView tv_time;
	private EditText et_note;

	/**
	 * The chapter and ids go in the arguments, so a fragment the system re-creates has them too.
	 */
	public static KnowlegeNoteFragment newInstance(Knowledge knowledge,
			String clazzId,String courseId) {
		KnowlegeNoteFragment knf = new KnowlegeNoteFragment();
		Bundle args = new Bundle();
		args.putSerializable("knowledge", knowledge);
		args.putString("clazzId", clazzId);
		args.putString("courseId", courseId);
		knf.setArguments(args);
		return knf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_knowledge_note, null);
		et_note = (EditText) view.findViewById(R.id.et_note);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		
		tv_label = (TextView) view.findViewById(R.id.tv_label);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read here, after onCreateView, so the views exist before load fills them.
		knowledge = (Knowledge) getArguments().getSerializable("knowledge");
		clazzId = getArguments().getString("clazzId");
		courseId = getArguments().getString("courseId");
		load();
	}

	@Override
	protected void loadSuccess(Note result) {
		// A missing note becomes an empty Note and null content becomes an empty string, so after
		// a successful load saveNote always has a note to compare against.
		if(result==null){
			note = new Note();
		}else{			
			note = result;
		}
		note.content = note.content==null?"":note.content.trim();
		et_note.setText(Html.fromHtml(note.content));
		tv_time.setText(DateUtils.getDateForNoteStr(note.lastmodifytime));
		tv_label.setText(getString(R.string.chapter_label,knowledge.label));
	}

	@Override
	protected boolean loadErrorData() {
		// With note null, saveNote sends nothing while the editor stays empty.
		note = null;
		loadingView.loadEnd(true,null);
		et_note.setText("");
		tv_label.setText(getString(R.string.chapter_label,knowledge.label));
		return true;
	}

	@Override
	protected Note doInBackground() {
		return Api.knowledgeNote(this.getActivity(), knowledge.id,courseId);
	}

	/**
	 * Newlines are trimmed first. Nothing is sent when no note was loaded and the text is empty,
	 * or when the text equals note.content.
	 */
	public void saveNote(){
		String content = et_note.getText().toString();
		content = StringUtils.trimNewLine(content);
		if(note==null){
			if(StringUtils.isEmpty(content))return;
			note = new Note();
		}
		if(!content.equals(note.content)){
		// The application context is used because the save can finish after this fragment's
		// activity is gone.
		SaveNote saveNote = new SaveNote(getActivity().getApplicationContext());
		saveNote.execute(new String[]{Html.toHtml(new SpannedString(content))});
		}
	}
	
	@Override
	public void onPause() {
		// Saving on pause means that leaving the page or the activity submits the edit.
		saveNote();
		super.onPause();
	}
	private class SaveNote extends HttpAsyncLoader<String,Void,String>{
		private String content;
		public SaveNote(Context context) {
			super(context);
		}

		@Override
		protected void loadSuccess(String result) {
			// Only the exact reply "success" triggers the broadcast; any other reply is ignored
			// here.
			if("success".equals(result)){
				Intent intent = new Intent("com.mooc.savenotesuccess");
				context.sendBroadcast(intent);
			}
		}

		@Override
		protected void loadErrorData(){
			Toast.makeText(context, R.string.error_save_note, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void errorNetwork() {
			Toast.makeText(context, R.string.error_network_save_note, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... params) {
			content = params[0];
			return Api.saveKnowledgeNote(context,
					knowledge.id, clazzId, content,courseId);
		}
		
	}
}
