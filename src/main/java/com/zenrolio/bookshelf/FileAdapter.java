/*
 * Shows a list of files and folders with optional selection checkboxes, for a screen that picks
 * external files. Each list entry is a map holding a File under "file" and, for selectable books,
 * a non-null "bookType". getView inflates a row or reuses a recycled one, keeping its child views
 * in a ListItemView stored as the row's tag. It then fills in the name, icon and checkbox, reading
 * checked state from isSelectedMap by absolute path. setEditMode only stores the flag, so rows
 * show the change the next time getView runs.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAdapter extends BaseAdapter {
	/**
	 * Checked state keyed by a file's absolute path; a missing key shows as unchecked. Nothing in
	 * this class writes to it.
	 */
	public Map<String, Boolean> isSelectedMap;
	/**
	 * Row view holder, so findViewById runs once per inflated row rather than on every redraw.
	 */
	public final class ListItemView {				
		public CheckBox   cbSelector;
		public ImageView ivFileIcon;
		public TextView tvFileName;
	 }
	
	private boolean isEditMode = false;
	/**
	 * Held by reference from the constructor; changes to the caller's list appear on the next
	 * redraw.
	 */
	private List<Map<String, Object>> m_listItems;
	private LayoutInflater m_listContainer;
	private Context m_context;
	private static final String TAG = "System.out";
	public FileAdapter(Context context,   
            List<Map<String, Object>> data) {
		m_context = context;
		m_listItems = data;
		m_listContainer = LayoutInflater.from(m_context);
		isSelectedMap = new HashMap<String, Boolean>();
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = m_listContainer.inflate(R.layout.open_external_file_list_item, null);
			listItemView.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_open_selector);
			listItemView.ivFileIcon = (ImageView)convertView.findViewById(R.id.iv_open_external_file_icon);
			listItemView.tvFileName = (TextView)convertView.findViewById(R.id.tv_open_external_file_name);
			convertView.setTag(listItemView);
		}
		else {
			//如果convertView不为空，直接获得listItemView
			listItemView = (ListItemView)convertView.getTag();
		}
		if (m_listItems != null && m_listItems.get(position) != null) {
			File item = null;
			// Row 0 is always labelled as the parent directory, whatever its map holds.
			if (position == 0) {
				listItemView.tvFileName.setText("上一级目录");
			}
			else {
				item = (File)m_listItems.get(position).get("file");
				if (item != null) {
					listItemView.tvFileName.setText(item.getName());
				}
			}
			// Entries without a bookType are drawn as folders: no checkbox and the folder icon.
			if (m_listItems.get(position).get("bookType") == null) {
				listItemView.cbSelector.setVisibility(View.GONE);
				listItemView.ivFileIcon.setImageResource(R.drawable.fold_icon);
			}
			else {
				if (isEditMode) {
					listItemView.cbSelector.setVisibility(View.VISIBLE);
					// The Boolean is checked for null before unboxing; a missing key sets false
					// explicitly so a recycled row does not keep the previous row's tick.
					if (isSelectedMap.get(item.getAbsolutePath()) != null) {
						listItemView.cbSelector.setChecked(isSelectedMap.get(item.getAbsolutePath())); 
					}
					else {
						listItemView.cbSelector.setChecked(false);
					}
				}
				else {
					// Outside edit mode the checkbox is hidden, but its checked state is left as
					// it was.
					listItemView.cbSelector.setVisibility(View.GONE);
				}
				listItemView.ivFileIcon.setImageResource(R.drawable.icon);
			}
		}
		return convertView;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

}
