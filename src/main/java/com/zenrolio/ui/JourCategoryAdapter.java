/*
 * Builds journal category rows with a placeholder image and the magazine name taken from the
 * "categoryInfo" entry of each list map. New row views are inflated from the chosen layout, with
 * their ImageView and TextView cached in a ListItemView tag. Recycled views reuse that tag instead
 * of searching the layout again. A hasCover flag, false by default, can be set and read through
 * its accessors.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourCategoryInfo;

import java.util.List;
import java.util.Map;

public class JourCategoryAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer;
	private List<Map<String, Object>> list;
	private boolean hasCover = false; //期刊是否有封面信息(缺省无封面信息)
	private int layoutRes;
	
	public JourCategoryAdapter(Context context, List<Map<String, Object>> list){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		// The default layout must hold tvCateName and ivCateImg, as must any layout passed to the
		// other constructor.
		this.layoutRes =  R.layout.jour_cate_list_item;
	}
	
	public JourCategoryAdapter(Context context, List<Map<String, Object>> list, int layoutRes){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			listItemView = new ListItemView();    
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.tvName = (TextView)convertView.findViewById(R.id.tvCateName);
			listItemView.ivCover = (ImageView)convertView.findViewById(R.id.ivCateImg);
			
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
	    
		//获取JourCategoryInfo对象
		JourCategoryInfo jourCateInfo = (JourCategoryInfo)list.get(position).get("categoryInfo");
		// Every bind resets the image to journal_default, so recycled rows carry no earlier
		// picture.
		listItemView.ivCover.setImageResource(R.drawable.journal_default);
		listItemView.tvName.setText(jourCateInfo.getMagname());
		
		return convertView;
	}
	
	public boolean isHasCover() {
		return hasCover;
	}

	public void setHasCover(boolean hasCover) {
		this.hasCover = hasCover;
	}

	public final class ListItemView{
		public ImageView ivCover;
		public TextView tvName;
	}

}
