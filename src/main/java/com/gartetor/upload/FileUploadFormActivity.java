/*
 * Edit form for a book's title and author. The fields start from the caller's extras, back closes
 * with no result, and OK returns a copy of the starting intent with both values trimmed.
 */
package com.gartetor.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.superlib.R;

/**
 * The form of a book upload, started by the shelf for a result: the user checks the title and
 * author (extras "title" and "author"); on OK the shelf's intent comes back with them.
 */
public class FileUploadFormActivity extends Activity {

	private EditText etTitle;
	private EditText etAuthor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload_form);
		etTitle = (EditText) findViewById(R.id.etUploadTitle);
		etAuthor = (EditText) findViewById(R.id.etUploadAuthor);
		etTitle.setText(getIntent().getStringExtra("title"));
		etAuthor.setText(getIntent().getStringExtra("author"));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnUploadOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copying the starting intent keeps every other extra the caller sent, so the
				// caller gets its own data back beside the edited title and author.
				Intent data = new Intent(getIntent());
				data.putExtra("title", etTitle.getText().toString().trim());
				data.putExtra("author", etAuthor.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
