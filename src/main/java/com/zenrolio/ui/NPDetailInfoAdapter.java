/*
 * Adds nothing to JourContentAdapter: newspaper articles are JourContent rows, shown by title in
 * the journal row layout.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.document.JourContent;

import java.util.List;

/**
 * Article list of one newspaper issue; the rows are those of a journal issue.
 */
public class NPDetailInfoAdapter extends JourContentAdapter {

	public NPDetailInfoAdapter(Context context, List<JourContent> list) {
		super(context, list);
	}
}
