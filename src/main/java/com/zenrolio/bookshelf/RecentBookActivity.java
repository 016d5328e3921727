/*
 * Lists the books stored in the recent-reading DAO and opens a tapped book in a reader for a
 * result. In edit mode the user can delete single entries or clear them all. onCreate sets the
 * layout and sizes views for the current orientation. It then calls initVariable, which loads the
 * list and builds the adapter, before setData attaches the adapter and click handlers, so that
 * order must hold. The activity and MyAdapter share one list object, so a row deletion is seen by
 * the item-click lookup, and back navigation goes to a parent activity that must implement
 * IHostActivity.
 */
package com.zenrolio.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.bookshelf.dao.RecentBookDao;
import com.zenrolio.ui.IHostActivity;
import com.zenrolio.util.StatWrapper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.activity.RoboActivity;

public class RecentBookActivity extends RoboActivity {
	/**
	 * Request code passed to startActivityForResult when opening a book; onActivityResult acts
	 * only on results that carry this code.
	 */
	private static final int ACTIVITY_PATH_REQUEST = 1026561;
	private LinearLayout newReadLinearLayout;// 整个根控制
	private Button btnBack; // 编辑界面的返回按钮
	private ToggleButton btnEdit; // 编辑界面的编辑按钮
	private ListView newReadBooks;// 最近阅读ListView
	/**
	 * Raw list of Book objects from the DAO; the same object is held by myAdapter, and item clicks
	 * cast the entry at the clicked position to Book.
	 */
	private List recentReadBookList; // 存放最近阅读数据
	private Button deleteBtn;// 删除按钮
	private MyAdapter myAdapter;// 自定义适配器控制整个ListVIew
	private LinearLayout ll_NewReadBackground;// 创建背景的控制
	/**
	 * Receives non-OK result codes from the reader in onActivityResult; it is created at the end
	 * of onCreate.
	 */
	private AsynPathRequestHelper pathRequestHelper;
	/**
	 * Injected by RoboGuice during super.onCreate, which is why initVariable can query it right
	 * after.
	 */
	@Inject
	private IRecentBookDao recentReadBookDao;
	Context mContext = this;
	/**
	 * Injected id forwarded to the reader as the uniqueId extra.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_read);
		// Runs after setContentView because it looks views up by id; any failure inside it is
		// swallowed.
		adjustOriental();
		// initVariable must precede setData, which uses the views and the adapter it assigns.
		this.initVariable();
		this.setData();
		pathRequestHelper = new AsynPathRequestHelper() {

			@Override
			protected void proccesPathResponse(String messageDetail,
					PathResponse result) {
			}
		}.setContext(this);
	}

	private void setData() {
		newReadBooks.setAdapter(myAdapter);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing empties the store, then the list is reloaded from the DAO and a new
				// adapter is built around it, so recentReadBookList and the adapter keep sharing
				// one list object.
				recentReadBookDao.deleteAllRecentBook();
				recentReadBookList = recentReadBookDao
						.getAllRecentBook(RecentBookDao.BOOK_SIMPLE_INFO_MAPPER);
				myAdapter = new MyAdapter(RecentBookActivity.this,
						recentReadBookList);
				myAdapter.setRecentReadBookDao(recentReadBookDao);
				newReadBooks.setAdapter(myAdapter);
			}

		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((IHostActivity) getParent()).back();
			}
		});
		newReadBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions map straight into recentReadBookList because the adapter shows that
				// same list in order; a null intent from Util.getOpenIntent is reported as a
				// missing file.
				Intent intent = createIntent(
						(Book) recentReadBookList.get(position), mContext);
				if (intent == null) {
					// The dialog prefers the host parent as its context and falls back to this
					// activity when it is not embedded.
					Context ctx = getParent();
					if (ctx == null) {
						ctx = RecentBookActivity.this;
					}
					AlertDialogUtil.alert(ctx, "错误", "文件不存在！");
					return;
				}
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				String userName = "demo_user01";
				intent.putExtra("userName", userName);
				intent.putExtra("uniqueId", uniqueId);
				// Started for a result under ACTIVITY_PATH_REQUEST so that a non-OK return code
				// reaches pathRequestHelper.
				startActivityForResult(intent, ACTIVITY_PATH_REQUEST);
				
				// Statistics are recorded only when an intent was found and the reader was
				// launched.
				StatWrapper.onBookRecent(mContext);
			}
		});
	}

	private void initVariable() {
		btnBack = (Button) findViewById(R.id.btnEdit_Back);
		newReadBooks = (ListView) findViewById(R.id.lvNewReadBook);
		recentReadBookList = recentReadBookDao
				.getAllRecentBook(RecentBookDao.BOOK_SIMPLE_INFO_MAPPER);
		myAdapter = new MyAdapter(this, recentReadBookList);
		myAdapter.setRecentReadBookDao(recentReadBookDao);
		deleteBtn = (Button) findViewById(R.id.btnClearAll);
		newReadLinearLayout = (LinearLayout) findViewById(R.id.ll_NewRead);
		ll_NewReadBackground = (LinearLayout) findViewById(R.id.ll_NewReadBackground);
		btnEdit = (ToggleButton) findViewById(R.id.btnEdit_new);
		// Edit mode lives in the adapter; the clear-all button shows only while checked, and
		// notifyDataSetChanged rebinds the visible rows so each delete button follows the new
		// state.
		btnEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				myAdapter.setEditMode(isChecked);
				if (isChecked) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setVisibility(View.GONE);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustOriental();
	}
	/**
	 * 调整屏幕方向
	 */
	private void adjustOriental() {
		// Any exception, such as a missing view or layout params that are not LinearLayout params,
		// is only logged and leaves the sizes unchanged.
		try {
			LinearLayout.LayoutParams llNewReadBackground = (LinearLayout.LayoutParams) findViewById(
					R.id.ll_NewReadBackground).getLayoutParams();
			LinearLayout.LayoutParams lvNewReadBook = (LinearLayout.LayoutParams) findViewById(
					R.id.lvNewReadBook).getLayoutParams();
			LinearLayout.LayoutParams btnClearAll = (LinearLayout.LayoutParams) findViewById(
					R.id.btnClearAll).getLayoutParams();
			// The margins and heights are raw pixels, not dp, so the same values apply on every
			// screen density.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏适配
				btnClearAll.topMargin = 15;
				lvNewReadBook.height = 595;
				llNewReadBackground.height = 702;
			} else {
				btnClearAll.topMargin = 20;
				// 竖屏适配
				lvNewReadBook.height = 695;
				llNewReadBackground.height = 802;
			}
		} catch (Exception e) {
			Log.i("Other", "set screen oriental happen question !");
		}
	}

	
	/**
	 * Package-visible static wrapper that returns whatever Util.getOpenIntent builds; callers
	 * treat null as a file that cannot be opened.
	 */
	static Intent createIntent(Book book, Context context) {
		return Util.getOpenIntent(context, book);
	}

	/**
	 * 返回键的处理
	 */
	@Override
	public void onBackPressed() {
		((IHostActivity) getParent()).back();
	}

	// 点击空白返回键
	private final class ClickListener implements View.OnTouchListener {
		public ClickListener() {
		}

		/**
		 * Consumes every event by always returning true; b only decides whether to close. On
		 * ACTION_UP over the root layout, a touch outside the background panel starts the closing
		 * animation and asks the host to go back 450 ms later from the Timer's thread.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			boolean b = true;
			int id = v.getId();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				if (id == R.id.ll_NewRead) {
					float downX = event.getX();
					float downY = event.getY();
					b = beyond(downX, downY, ll_NewReadBackground);
					if (b == false) {
						TimerTask task = new TimerTask() {
							public void run() {
								((IHostActivity) getParent()).back();
							}
						};
						Timer timer = new Timer();
						finishAnimation();
						timer.schedule(task, 450);
					}
				}
				break;
			}
			return true;
		}

		/**
		 * 点击的位置是否在控件范围之内
		 */
		private boolean beyond(float downX, float downY, View v) {
			// Bounds are exclusive and use the view's left, top, right and bottom within its
			// parent, so a panel spanning left 10 to right 300 contains x 150 but not x 10.
			if (downX > v.getLeft() && downX < v.getRight()
					&& downY > v.getTop() && downY < v.getBottom())
				return true;
			return false;
		}

		/**
		 * 关闭动画
		 */
		private void finishAnimation() {
			Animation recentFinish = AnimationUtils.loadAnimation(
					RecentBookActivity.this, R.anim.recent_finish);
			ll_NewReadBackground.startAnimation(recentFinish);
		}
	};

	// 自定义适配器
	final static class MyAdapter extends BaseAdapter {
		/**
		 * Used to inflate rows and to load strings and the default cover.
		 */
		Context context;
		/**
		 * The same list object the activity holds; row deletes remove from it directly.
		 */
		List list;
		/**
		 * Set through setRecentReadBookDao after construction; row delete buttons call it, so it
		 * must be set before any delete is clicked.
		 */
		IRecentBookDao recentReadBookDao;

		protected MyAdapter(Context context, List list) {
			this.context = context;
			this.list = list;
		}

		public IRecentBookDao getRecentReadBookDao() {
			return recentReadBookDao;
		}

		public void setRecentReadBookDao(IRecentBookDao recentReadBookDao) {
			this.recentReadBookDao = recentReadBookDao;
		}

		static class ViewHolder {
			ImageView bookCover;
			TextView tvBookName;
			TextView tvBookAuthor;
			ProgressBar pb;
			TextView tvBookHaveRead;
			ImageButton ibtnDelete;
		}

		/**
		 * Read in getView for each bound row; a change shows only after notifyDataSetChanged.
		 */
		private boolean isEditMode = false;

		public boolean isEditMode() {
			return isEditMode;
		}

		public void setEditMode(boolean isEditMode) {
			this.isEditMode = isEditMode;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Book; the activity reads books from its
			// own list reference instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder tag; recycled
			// rows reuse those cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_readbooks, null);
				holder = new ViewHolder();

				ImageView img = (ImageView) convertView
						.findViewById(R.id.iv_NewRead_BookCover);
				TextView tvBookName = (TextView) convertView
						.findViewById(R.id.tv_NewRead_BookName);
				TextView tvBookAuthor = (TextView) convertView
						.findViewById(R.id.tv_NewRead_BookAuthor);
				ProgressBar pb = (ProgressBar) convertView
						.findViewById(R.id.pb_NewRead_ProgressBar);
				TextView tvBookHaveRead = (TextView) convertView
						.findViewById(R.id.tv_NewRead_HaveRead);
				ImageButton ibtnDelete = (ImageButton) convertView
						.findViewById(R.id.ibtnDelete);

				holder.bookCover = img;
				holder.tvBookName = tvBookName;
				holder.tvBookAuthor = tvBookAuthor;
				holder.pb = pb;
				holder.tvBookHaveRead = tvBookHaveRead;
				holder.ibtnDelete = ibtnDelete;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A blur and shadow paint is built on every bind; extractAlpha uses it to make a
			// blurred alpha mask of the cover and writes the mask's offset into offsetXY.
			BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
			Paint shadowPaint = new Paint();
			shadowPaint.setMaskFilter(blurFilter);
			shadowPaint.setAntiAlias(true);
			shadowPaint.setShadowLayer(5, 5, 5, 0xff000000);
			shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			int[] offsetXY = new int[2];

			final Book book = (Book) list.get(position);
			String bookName = book.title;
			String bookAuthor = book.author == null ? "" : book.author;
			int pageNo = book.pageNo;
			int pageNum = book.pageNum;
			// A cache of size 2048 is created on each bind and asked for the cover by ssid; a null
			// result falls back to the bundled default cover.
			CoverBitmapCache cbc = new CoverBitmapCache(2048);
			Bitmap originalBitmap = cbc.createIfNotExist(book.getSsid());
			if(originalBitmap == null){
				originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
			}
			Bitmap shadowBitmap = originalBitmap.extractAlpha(shadowPaint, offsetXY);
			// The mask is copied to a mutable ARGB_8888 bitmap so a Canvas can draw on it. The
			// cover is then painted over it, shifted 4.5 pixels right and down, leaving the
			// blurred edge visible as a shadow.
			Bitmap shadowImage32 = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
			
			Canvas c = new Canvas(shadowImage32);
			c.drawBitmap(originalBitmap, 4.5f, 4.5f, null);
			
			holder.bookCover.setImageBitmap(shadowImage32);
			holder.tvBookName.setText(bookName);
			holder.tvBookAuthor.setText(context.getString(R.string.book_author)
					+ bookAuthor);
			// The bar's maximum is the page count and its progress the current page, so page 40 of
			// 200 fills a fifth of the bar.
			holder.pb.setMax(pageNum);
			holder.pb.setProgress(pageNo);
			// The read-pages text is set only when the current page is non-zero.
			if (pageNo != 0) {
				holder.tvBookHaveRead.setText(context.getString(
						R.string.read_pages, pageNo));
			}
			// The listener captures this bind's book and position. It deletes the entry from the
			// DAO by ssid, removes that index from the shared list, then refreshes the rows.
			holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recentReadBookDao.delete(book.getSsid());
					list.remove(position);
					notifyDataSetChanged();
				}
			});

			// Visibility is reset on every bind so that recycled rows match the current edit mode.
			if (isEditMode) {
				holder.ibtnDelete.setVisibility(View.VISIBLE);
			} else {
				holder.ibtnDelete.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatWrapper pause and resume calls are paired with the activity lifecycle.
		StatWrapper.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(mContext);
	}

	/**
	 * 阅读界面返回非成功结果时，交给路径请求处理。
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the reader launch are handled. RESULT_OK is ignored, and any other
		// result code is passed to pathRequestHelper.sendEmptyMessage.
		if (requestCode == ACTIVITY_PATH_REQUEST) {
			if (resultCode != Activity.RESULT_OK) {
				pathRequestHelper.sendEmptyMessage(resultCode);
			}
		}
	}

}
