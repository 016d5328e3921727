/*
 * Shows one text row per journal catalog entry: each list element is a map whose "jourCatalogInfo"
 * entry supplies the name. The row layout is inflated only when no recycled view is given, and its
 * single TextView is cached as the view's tag for reuse.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourCatalogInfo;

import java.util.List;
import java.util.Map;

public class JourCatalogAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer;
	private List<Map<String, Object>> list;
	private int layoutRes;
	
	public JourCatalogAdapter(Context context, List<Map<String, Object>> list){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = R.layout.cate_list_item;
	}
	
	public JourCatalogAdapter(Context context, List<Map<String, Object>> list, int layoutRs){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		// The layout given here must contain a TextView with id tvCateName.
		this.layoutRes = layoutRs;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows carry no real id; every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			listItemView = new ListItemView();    
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.lvName = (TextView)convertView.findViewById(R.id.tvCateName);
			
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
	    
		//获取JourCatalogInfo对象
		JourCatalogInfo jourCatalogInfo = (JourCatalogInfo)list.get(position).get("jourCatalogInfo");
		// Set on every call so a recycled row always shows the name for its current position.
		listItemView.lvName.setText(jourCatalogInfo.getName());
		
		return convertView;
	}
	
	public final class ListItemView{
		public TextView lvName;
	}

}
