/*
 * Binds the class discussion list and handles its praise, reply and detail taps. getView fills
 * each recycled row and, on a discussion's first binding, works out whether the current user has
 * praised it. getView also attaches fresh click handlers to the row. While canTouch is false,
 * which the activity sets when the reply box is open, each of those taps asks the context to hide
 * the box instead. A reply tap stores the row's holder and discuss, so that replySuccess can later
 * raise the count and refresh that row. A praise tap calls the API on a new thread and posts the
 * result back through the handler.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussPraisePerson;

import java.util.ArrayList;

public class MyClassDiscussAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Discuss> list;
	/**
	 * False while the reply box is open; all three row click handlers check it.
	 */
	private boolean canTouch=true;
	/**
	 * This Handler is bound to the looper of the thread that builds the adapter, and praise
	 * results are posted through it.
	 */
	private Handler handler=new Handler();
	/**
	 * Set by a reply tap and read by replySuccess; editHoder is cleared when a tap only closes the
	 * box.
	 */
	private Hoder editHoder=null;
	private Discuss editDiscuss=null;
	
	public MyClassDiscussAdapter(Context context){
		mContext=context;
	}
	
	/**
	 * Keeps the caller's list reference; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<Discuss> list){
		this.list=list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Discuss getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from parsing the discuss id string as a long.
		return Long.parseLong(list.get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hoder hoder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_myclass_discuss, null);
			hoder=new Hoder();
			hoder.initViews(convertView);
		}else{
			hoder=(Hoder)convertView.getTag();
		}
		final Discuss discuss=list.get(position);
		if(discuss.getCurUserPraise()==-1){//点赞状态尚未确定，从点赞人列表中查找当前用户
			// Setting 0 before the search makes the lookup happen only once per Discuss, because
			// later bindings see 0 or 1 and skip it. For example, a praise list that contains the
			// current user's id gives 1, and a null list leaves 0.
			discuss.setCurUserPraise(0);
			if(discuss.praisePersonList!=null){
				String userId=MoocConfig.getUserid(mContext);
				for(DiscussPraisePerson person:discuss.praisePersonList){
					if(userId.equals(person.cxid)){
						discuss.setCurUserPraise(1);
						break;
					}
				}
			}
		}
		String iconUrl=String.format("http://mooc.example/u/28/%s", discuss.chaoxingid);
		hoder.icon.setImageUrl(iconUrl,R.drawable.default_head);
		
		hoder.creator.setText(discuss.creatorname);
		hoder.createTime.setText(DateUtils.getDateStr(discuss.createtime));
		hoder.title.setText(discuss.title);
		hoder.content.setText(Html.fromHtml(discuss.content));
		// Shows the green icon only when the current user has praised this discussion (state 1).
		hoder.support.setCompoundDrawablesWithIntrinsicBounds(discuss.getCurUserPraise()==1?R.drawable.praise_big_green:R.drawable.praise_big, 0, 0, 0);
		hoder.support.setText(discuss.praisecount+"");
		hoder.reply.setText(discuss.replycount+"");
		// Keeps the bound Discuss on the holder so replySuccess can tell whether the reused row
		// still shows the replied item.
		hoder.discuss=discuss;
		
		//添加点击事件监听器
		final Hoder fHoder=hoder;
		// Listeners are replaced on every bind, so a recycled row's buttons act on the discuss now
		// shown at this position rather than the one shown before.
		hoder.support.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canTouch){
					clickSupport(discuss,fHoder);
				}else{
					hiddenReplyView();
				}
			}
		});
		hoder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canTouch){
					// Records the target before opening the box so that replySuccess knows which
					// model and row to update.
					editHoder=fHoder;
					editDiscuss=discuss;
					clickReply(discuss,position);
				}else{
					editHoder=null;
					hiddenReplyView();
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canTouch){
					toDiscussDetail(discuss);
				}else{
					hiddenReplyView();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 点赞
	 * @param discuss
	 */
	public void clickSupport(final Discuss discuss,final Hoder hoder){
		new Thread(){
			public void run(){
				// The network call runs off the main thread, and the result is posted back through
				// the handler because the views may only be touched there.
				final boolean isSuccess=Api.discussAddPraise(mContext, discuss.id, handler);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(isSuccess){
							// Each successful call adds one to the count, but the icon only
							// changes on the first switch from 0 to 1.
							discuss.praisecount++;
							if(discuss.getCurUserPraise()==0){
								discuss.setCurUserPraise(1);
								hoder.support.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_big_green, 0, 0, 0);
							}
							hoder.support.setText(discuss.praisecount+"");
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * 回复
	 * @param discuss
	 */
	private void clickReply(Discuss discuss,int position){
		// This only has an effect when the context implements the listener; otherwise the tap does
		// nothing.
		if(mContext instanceof DiscussReplyView.DiscussReplyListener){
			DiscussReplyView.DiscussReplyListener listener=(DiscussReplyView.DiscussReplyListener) mContext;
			listener.showReplyView(discuss,position);
		}
	}
	
	private void hiddenReplyView(){
		if(mContext instanceof DiscussReplyView.DiscussReplyListener){
			DiscussReplyView.DiscussReplyListener listener=(DiscussReplyView.DiscussReplyListener) mContext;
			listener.hiddenReplyView();
		}
	}
	
	public void toDiscussDetail(Discuss discuss){
		Intent intent=new Intent(mContext,DiscussDetailActivity.class);
		// The Discuss is passed under the key "discuss".
		intent.putExtra("discuss", discuss);
		mContext.startActivity(intent);
	}
	
	public void setCanTouch(boolean isEnabled){
		canTouch=isEnabled;
	}
	
	public void replySuccess(){
		// The model's count always goes up. The row text changes only if the saved holder still
		// shows that same Discuss object: if scrolling has rebound the row to another item, the
		// new count appears when the discuss is next bound.
		if(editHoder!=null){
			editDiscuss.replycount++;
			if(editHoder.discuss==editDiscuss){
				editHoder.reply.setText(editDiscuss.replycount+"");
			}
		}
	}
	
	private class Hoder{
		private CircleAsyncImageView icon;
		private TextView creator,title,content,createTime;
		private Button support,reply;
		/**
		 * Holds the Discuss last bound to this row; replySuccess compares it by identity.
		 */
		private Discuss discuss;
		
		public void initViews(View view){
			icon=(CircleAsyncImageView) view.findViewById(R.id.icon);
			creator=(TextView) view.findViewById(R.id.tv_creator);
			createTime=(TextView) view.findViewById(R.id.tv_time);
			title=(TextView) view.findViewById(R.id.tv_title);
			content=(TextView) view.findViewById(R.id.tv_content);
			support=(Button) view.findViewById(R.id.btn_support);
			reply=(Button) view.findViewById(R.id.btn_reply);
			view.setTag(this);
		}
	}

}
