/*
 * Binds device entries, maps with "dev" and "discript" text such as DeviceManager.putDevList
 * writes, into list rows. The row at position m_selected gets a gradient background. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;

import java.util.List;
import java.util.Map;

public class DeviceAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes show after the list is redrawn.
     */
    private List<Map<String, Object>> m_listItems;
    private LayoutInflater m_listContainer;
    /**
     * Starts at 0, so the first row is highlighted until setmSelected is called.
     */
    private int m_selected;

    public class ViewHolder {
        public ImageView ivDevIcon;
        public TextView tvDevName;
        public TextView tvDevDiscript;
    }

    public DeviceAdapter(Context mContext, List<Map<String, Object>> listItems) {
        this.m_listItems = listItems;
        this.m_listContainer = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return this.m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated and its views are cached in a ViewHolder; a recycled row reuses its
     * holder from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int selectedId = position;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.m_listContainer.inflate(R.layout.open_external_file_list_item, null);
            viewHolder.ivDevIcon = (ImageView) convertView
                    .findViewById(R.id.iv_open_external_file_icon);
            viewHolder.tvDevName = (TextView) convertView
                    .findViewById(R.id.tv_open_external_file_name);
            viewHolder.tvDevDiscript = (TextView) convertView
                    .findViewById(R.id.tv_open_external_file_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing "dev" or "discript" value leaves the text view unchanged, so a recycled row
        // would keep the text of the row it last showed.
        String devName = (String) m_listItems.get(selectedId).get("dev");
        if (devName != null) {
            viewHolder.tvDevName.setText(devName);
        }
        String devDiscript = (String) m_listItems.get(selectedId).get("discript");
        if (devDiscript != null) {
            viewHolder.tvDevDiscript.setText(devDiscript);
        }

        // Every row gets the same device icon.
        viewHolder.ivDevIcon.setBackgroundResource(R.drawable.open_external_mntdev);

        // Each bind sets the background, because a recycled row may have been the highlighted one
        // before.
        if (selectedId == m_selected) {
            convertView.setBackgroundResource(R.drawable.gradient_gray);
        } else {
            convertView.setBackgroundColor(0x00303030);
        }
        return convertView;
    }

    public int getmSelected() {
        return m_selected;
    }

    /**
     * Only stores the index; rows pick it up the next time they are bound.
     */
    public void setmSelected(int m_selected) {
        this.m_selected = m_selected;
    }

}
