/*
 * Binds three views of an inflated layout: the note list, the user bar and the share button. Every
 * tap becomes a Message on noteHandler rather than a direct call on the reader. The notes are a
 * list of maps that refreshNoteList refills through the note parser and rebinds through a new
 * SimpleAdapter; taps index into that same list, so rows and data stay in step. setViewNote
 * refreshes at once, but setmNoteXmlParser does not, so a refresh is needed before the new
 * parser's notes show.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The note page of the side panel: the pages with notes (a tap goes there), the users who share
 * their notes of the book (a tap shows theirs, "mine" shows one's own again) and the button that
 * shares or stops sharing one's notes. It tells the reader through its note handler: 0 share
 * (arg1 1 share, 0 stop), 1 go to page (arg1 type, arg2 page), 2 show a user's notes (obj name),
 * 3 show mine, 4 fetch a user's notes (obj name).
 */
public class ReadNoteListManager {
	private Context mContext;
	private View rootView;
	private Handler noteHandler;
	private NoteXmlParser noteXmlParser;
	private NoteXmlParserPdf pdfNoteXmlParser;
	private PdfNoteView pdfNoteView;
	private ReaderViewActionListener mListener;
	/**
	 * The parser fills this list in place, and both the adapter and the click listener read it, so
	 * it is cleared and never replaced.
	 */
	private List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
	private ListView noteList;
	private LinearLayout users;
	private Button shareButton;
	private boolean noteShared;
	/**
	 * True by default, so the constructor's first refresh already reads the notes.
	 */
	private boolean viewNote = true;
	private int bookType;
	private String userName;

	public ReadNoteListManager(Context context, int layout, Handler noteHandler,
			NoteXmlParser noteXmlParser) {
		mContext = context;
		this.noteHandler = noteHandler;
		this.noteXmlParser = noteXmlParser;
		rootView = LayoutInflater.from(context).inflate(layout, null);
		noteList = (ListView) view("note_list");
		users = (LinearLayout) view("note_users");
		shareButton = (Button) view("note_share_mine");
		noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> note = notes.get(position);
				// pageNum is held as text and must parse as an int, while pageType must already be
				// an Integer. They become arg2 and arg1.
				ReadNoteListManager.this.noteHandler.obtainMessage(1,
						(Integer) note.get("pageType"),
						Integer.parseInt((String) note.get("pageNum"))).sendToTarget();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before the message is built, so arg1 carries the new state:
				// tapping while not shared sends 1.
				setNoteShared(!noteShared);
				ReadNoteListManager.this.noteHandler.obtainMessage(0, noteShared ? 1 : 0, 0)
						.sendToTarget();
			}
		});
		// Called last, after the views are found, because it binds the list.
		refreshNoteList();
	}

	private View view(String name) {
		return rootView.findViewById(Res.getResourceId(mContext, "id", name));
	}

	public View getRootView() {
		return rootView;
	}

	/** Reads the list of pages with notes again. */
	public void refreshNoteList() {
		// Cleared even when notes are hidden or there is no parser, so the list then shows
		// nothing.
		notes.clear();
		if (viewNote && noteXmlParser != null)
			noteXmlParser.getNoteList(notes, null);
		// Each map's pageNum and noteType fill the two text lines of the platform's two-line row.
		noteList.setAdapter(new SimpleAdapter(mContext, notes, android.R.layout.simple_list_item_2,
				new String[] { "pageNum", "noteType" }, new int[] { android.R.id.text1,
						android.R.id.text2 }));
	}

	/** The users sharing notes of the book, names separated by commas. */
	public void setUserList(String userList) {
		users.removeAllViews();
		// The entry for one's own notes always comes first, with message 3 and no name, even when
		// the user list is null.
		addUser(mContext.getString(Res.getResourceId(mContext, "string", "note_user_mine")), 3, null);
		if (userList == null)
			return;
		// Example: "ann, Bob,,me" with user name "ME" gives ann and Bob. Names are trimmed, empty
		// parts are skipped and one's own name is matched regardless of case.
		for (String name : userList.split(",")) {
			name = name.trim();
			if (name.length() > 0 && !name.equalsIgnoreCase(userName))
				addUser(name, 2, name);
		}
	}

	private void addUser(String label, final int what, final String name) {
		TextView user = new TextView(mContext);
		user.setText(label);
		// Padding in pixels, not dp.
		user.setPadding(12, 8, 12, 8);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what and name are the values captured when this entry was added.
				noteHandler.obtainMessage(what, name).sendToTarget();
			}
		});
		users.addView(user);
	}

	public void setmNoteXmlParser(NoteXmlParser parser) {
		noteXmlParser = parser;
	}

	public void setPdfNoteXmlParser(NoteXmlParserPdf parser) {
		pdfNoteXmlParser = parser;
	}

	public void setPdfNoteView(PdfNoteView view) {
		pdfNoteView = view;
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public void setNoteShared(boolean shared) {
		noteShared = shared;
		// The button label follows the state: note_share_stop while shared, note_share otherwise.
		shareButton.setText(Res.getResourceId(mContext, "string", shared ? "note_share_stop"
				: "note_share"));
	}

	/** Whether notes are shown; when not, the list is empty. */
	public void setViewNote(boolean viewNote) {
		this.viewNote = viewNote;
		refreshNoteList();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void showShareMyNoteButton(int visibility) {
		shareButton.setVisibility(visibility);
	}
}
