/*
 * Lists the replies of one Discuss in a ListView. getCount reads the reply list of whatever
 * Discuss was last passed to setDiscuss, and shows nothing until one with a reply list is set.
 * Because setDiscuss does not call notifyDataSetChanged, the caller has to call it. getView reuses
 * inflated rows through a holder kept in each view's tag, and fills in the avatar, author, time
 * and HTML content for each reply.
 */
package com.elnoren.fanya.aphone.ui.discuss;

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
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussReply;

public class DiscussDetailAdapter extends BaseAdapter{
	
	private Context mContext;
	private Discuss discuss;
	
	public  DiscussDetailAdapter(Context context){
		mContext=context;
	}
	
	public void setDiscuss(Discuss dis){
		discuss=dis;
	}

	@Override
	public int getCount() {
		// A null discuss and a null reply list both count as zero rows, so the ListView asks for
		// no items until real data is set.
		if(discuss==null||discuss.replyList==null){
			return 0;
		}else{
			return discuss.replyList.size();
		}
	}

	@Override
	public DiscussReply getItem(int position) {
		return discuss.replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from parsing the reply's string id as a long.
		return Long.parseLong(discuss.replyList.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder=null;
		// A new row is inflated and its holder attaches itself as the tag. A recycled row gets its
		// holder back from the tag, which skips the findViewById lookups.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_discuss_detail, null);
			hoder=new Hoder();
			hoder.initViews(convertView);
		}else{
			hoder=(Hoder)convertView.getTag();
		}
		DiscussReply reply=discuss.replyList.get(position);
		
		// The avatar address is built by putting the reply's chaoxingid into a fixed pattern, and
		// default_head is passed along with it.
		String iconUrl=String.format("http://mooc.example/u/28/%s", reply.chaoxingid);
		hoder.icon.setImageUrl(iconUrl,R.drawable.default_head);
		
		hoder.creator.setText(reply.creatorname);
		hoder.createTime.setText(DateUtils.getDateStr(reply.createtime));
		// Content arrives as HTML, so Html.fromHtml turns the markup into styled text instead of
		// showing raw tags.
		hoder.content.setText(Html.fromHtml(reply.content));
		return convertView;
	}
	
	private class Hoder{
		private CircleAsyncImageView icon;
		private TextView creator,content,createTime;
		
		public void initViews(View view){
			icon=(CircleAsyncImageView) view.findViewById(R.id.icon);
			creator=(TextView) view.findViewById(R.id.tv_creator);
			createTime=(TextView) view.findViewById(R.id.tv_time);
			content=(TextView) view.findViewById(R.id.tv_content);
			// Storing the holder as the tag is what lets getView recover it for recycled rows.
			view.setTag(this);
		}
	}

}
