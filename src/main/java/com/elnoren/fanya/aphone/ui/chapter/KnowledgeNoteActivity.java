/*
 * Shows the notes for one knowledge point. It reads the Note passed as the "note" extra and places
 * a KnowlegeNoteFragment, built from that note's knowledge, clazz and course ids, in the fl_note
 * container.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Note;

public class KnowledgeNoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_note);
		// The extra is required: without it tmp is null and the next line throws.
		Note tmp = (Note) getIntent().getSerializableExtra("note");
		KnowlegeNoteFragment knf = KnowlegeNoteFragment.newInstance(
				tmp.knowledge, tmp.clazzid, tmp.courseid);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_note, knf);
		ft.commit();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
