/*
 * Binds a list of Notice objects to item_notice rows, one row per notice, in list order.
 * setListNotice only swaps the reference, so the caller must then call notifyDataSetChanged.
 * getView reuses recycled rows through the Hoder stored in each row's tag. It then fills the
 * avatar, sender, formatted time, HTML title and a cleaned HTML body.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

/**
 * 通知adapter
 */
public class NoticeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until setListNotice is called; getCount then reports 0, so no row is ever requested.
	 */
	private ArrayList<Notice> listNotice ;
	
	public NoticeAdapter(Context context) {
		mContext = context;
	}
    
	public void setListNotice(ArrayList<Notice> listNotice){
		this.listNotice = listNotice;
	}
	
	@Override
	public int getCount() {
		return listNotice == null ? 0 : listNotice.size();
	}

	@Override
	public Notice getItem(int position) {
		return listNotice.get(position);
	}

	/**
	 * Each notice id must be a decimal string, or Long.parseLong throws NumberFormatException.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(listNotice.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder h ;
		// A new row is inflated and its child views looked up once; a recycled row takes the
		// cached holder from its tag instead.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
			h = new Hoder();
			h.icon = (CircleAsyncImageView) convertView.findViewById(R.id.icon);
			h.creator = (TextView) convertView.findViewById(R.id.tv_creator);
			h.createTime = (TextView) convertView.findViewById(R.id.tv_time);
			h.title = (TextView) convertView.findViewById(R.id.tv_title);
			h.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(h);
		}else{
			h = (Hoder) convertView.getTag();
		}
		
		Notice notice = listNotice.get(position);
		// The avatar address is the fixed format string with the notice's cxid filled in, and
		// default_head is passed along with it as the second argument.
		String iconUrl = String.format("http://mooc.elnoren.com/u/28/%s", notice.cxid);
		h.icon.setImageUrl(iconUrl, R.drawable.default_head);
		
		h.creator.setText(notice.senderName);
		h.createTime.setText(DateUtils.getDateStr(notice.insertime));
		h.title.setText(Html.fromHtml(notice.title));
		
		// Paragraph tags are removed and one trailing <br/> is cut, so "<p>Hi</p><br/>" becomes
		// "Hi<br/>" and then "Hi". Null content ends up as empty text.
		String text = "";
		if(notice.content != null){
			text = notice.content.replaceAll("<p>", "").replaceAll("<\\/p>", "");
			if(text.endsWith("<br/>")){
				text = text.substring(0, text.lastIndexOf("<br/>"));
			}
		}
		
		h.content.setText(Html.fromHtml(text));
		return convertView;
	}
	
	/**
	 * Caches the five row views so findViewById runs only when a row is first inflated.
	 */
	private class Hoder{
		private CircleAsyncImageView icon;
		//通知作者
		private TextView creator;
		//通知标题
		private TextView title;
		//通知内容
		private TextView content;
		//通知时间
		private TextView createTime;
	}
}
