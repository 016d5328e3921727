/*
 * Shelf tile for one book: shows the cover, or the title over a default image, plus an optional
 * download overlay with text and a progress bar. Download callbacks store text and percent in
 * fields and post numbered messages to the handler, which updates the views on the handler's
 * thread. Clicks and the context menu choose read, resume or cancel from isNoFinished and
 * book.completed. Edit mode and selection live in the selector checkbox. Window show and hide add
 * or remove the tile from the running download's listeners.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.document.Book;
import com.zenrolio.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 首页显示，下载状态/进度描述
 *
 */
public class BookView extends RelativeLayout implements View.OnLongClickListener,
		View.OnClickListener, BookDownloadManager.PdzListener, BookOperation.WindowListener {
	private Context mContext = null;

	ImageView coverView;
	TextView titleView;
	private Book book;
	/**
	 * Two decimals with grouping, used by bytesString for sizes such as 1.50K.
	 */
	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	private View processView;
	private TextView proccessTextView;
	private String processText = "";
	private ProgressBar progressBar;
	private int processValue = 0;
	private BookOperation.BookViewEventAdapter eventAdapter;
	private CheckBox selector;
	LayoutInflater inflater;
	private Drawable progressDrawable;
	private Drawable progressErrorDrawable;
	private String pagesTip = "";
	/**
	 * True while a download is unfinished; chooses download actions over reading on click and in
	 * the menu.
	 */
	private boolean isNoFinished = false;
	private CoverBitmapCache coverCacheContainer;
	/**
	 * Exponent for autoDownload's back-off, reset after the last attempt.
	 */
	private int reTryCount = 0;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 refreshes text and bar, 2 shows the finished text, 3 and 4 switch the bar
			// to the error or normal drawable, and 5 applies a downloaded cover.
			switch (msg.what) {
			case 1:
				if (proccessTextView != null) {
					proccessTextView.setText(processText);
				}
				if (progressBar != null) {
					progressBar.setProgress(processValue);
				}
				// Drops queued refreshes, since this one already used the latest fields.
				handler.removeMessages(1);
				break;
			case 2:
				if (proccessTextView != null) {
					proccessTextView.setText(R.string.book_download_finished);
				}
				break;
			case 3:
				if (progressBar != null) {
					Drawable d = progressBar.getProgressDrawable();
					if (progressErrorDrawable == null) {
						progressErrorDrawable = getResources().getDrawable(
								R.drawable.progress_horizontal_error);

					}
					if (d != null) {
						// Copies the old drawable's bounds so the swapped drawable draws at the
						// same size.
						Rect bounds = d.getBounds();
						progressErrorDrawable.setBounds(bounds);
					}
					progressBar.setProgressDrawable(progressErrorDrawable);
					progressBar
							.setProgress(processValue >= 10 ? processValue : 10);
				}
				break;
			case 4:
				if (progressBar != null) {
					Drawable d = progressBar.getProgressDrawable();
					if (progressDrawable == null) {
						progressDrawable = getResources().getDrawable(
								R.drawable.progress_horizontal);
					}
					if (d != null) {
						Rect bounds = d.getBounds();
						progressDrawable.setBounds(bounds);
					}
					progressBar.setProgressDrawable(progressDrawable);
					progressBar.setProgress(processValue);
				}
				break;
			case 5:// 封面下载完成
				// A recycled view may now show another book; arg1 carries the ssid this cover
				// belongs to.
				if (book == null || book.ssid != msg.arg1) {
					break;
				}
				File coverFile = (File) msg.obj;
				Bitmap bitmap = null;
				if(coverCacheContainer != null){
					bitmap = coverCacheContainer.get(book.ssid);
					// Decodes only on a cache miss and stores the result for later binds.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeFile(coverFile
								.getAbsolutePath());
						coverCacheContainer.put(book.ssid, bitmap);
					}
				}else{
					bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
				}
				changeOutInfo(book, bitmap, null);
				break;
			}

		}
	};

	public BookView(Context context) {
		super(context);
		mContext = context;
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Resets per-book download state before BookAdapter binds another book to this view.
	 */
	public void clearOldInfo() {
		book = null;
		processText = "";
		processValue = 0;
		isNoFinished = false;
		pagesTip = "";
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = (ImageView) findViewById(R.id.book_cover);
		titleView = (TextView) findViewById(R.id.book_name);
		selector = (CheckBox) findViewById(R.id.selector);
		pagesTip = getContext().getString(R.string.book_download_pages_tip);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (eventAdapter != null)
			eventAdapter.addWindowListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (eventAdapter != null)
			eventAdapter.removeWindowListener(this);
	}

	/**
	 * 调用此方法修改此BookVeiw必须在UI线程里面加载各种信息
	 * 
	 * @param book
	 *            代表此视图的Book
	 */
	public void setBook(Book book) {
		this.book = book;
	}

	public void changeOutInfo(Book book, Bitmap coverBitmap,
			Bitmap defaultCover) {
		// With a cover the title text is cleared; without one the title is shown over the default
		// cover.
		if (coverBitmap != null) {
			titleView.setText(null);
			coverView.setImageBitmap(coverBitmap);
		} else {
			titleView.setText(book.title);
			coverView.setImageBitmap(defaultCover);
		}
	}

	public Book getBook() {
		return book;
	}

	@Override
	public void onClick(View v) {
		if (isInEditMode()) {
			selector.toggle();
		} else {
			// Completed 2 is set by onCancel, so a click resumes it; any other unfinished state
			// cancels.
			if (!isNoFinished)
				eventAdapter.onReadBook(book.ssid, this);
			else {
				if (book.completed == 2)
					eventAdapter.onReusmeDL(book.ssid, this);// 第一次中断
				else// 可能存在再次取消情况
					eventAdapter.onCancelDL(book.ssid, this);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Each context menu gets a new operation object bound to this view and its current book.
		return new BookOperationImp();
	}

	class BookOperationImp implements BookOperation {

		@Override
		public int doRead() {
			return book.ssid;
		}

		@Override
		public int doDelete() {
			((ViewGroup) BookView.this.getParent()).removeView(BookView.this);
			return book.ssid;
		}

		@Override
		public int doResumeDL() {
			return book.ssid;
		}

		@Override
		public int doCancelDL() {
			return book.ssid;
		}

		@Override
		public int doMoveBook() {
			return book.ssid;
		}

		@Override
		public int doShowDetail() {
			return book.ssid;
		}

		@Override
		public BookView getOnEventView() {
			return BookView.this;
		}

	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		// Needs a bound book and mirrors onClick's choice between read, resume and cancel.
		menu.setHeaderTitle(this.book.title);
		if (!isNoFinished)
			menu.add(0, BookOperation.READ, 0, R.string.read_book);
		else {
			if (book.completed == 2)
				menu.add(0, BookOperation.RESUME_DL, 0,
						R.string.resume_donwload_book);
			else
				menu.add(0, BookOperation.CALCEL_DL, 0,
						R.string.cancel_donwload_book);
		}
		menu.add(0, BookOperation.DELETE, 0, R.string.delete_book);
		menu.add(0, BookOperation.DETAIL, 0, R.string.detail_info_book);
	}

	public void setEventAdapter(BookOperation.BookViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	@Override
	public void onCoverLoadFinished(Book book, File coverFile) {
		if (coverFile != null) {
			Message m = Message.obtain();
			m.what = 5;
			m.arg1 = book.ssid;
			m.obj = coverFile;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onStart(Book book, BookDownloadManager.DownloadHandler handler) {
		// 没有处理
	}

	@Override
	public void onCompleted(Book book, File pdz, BookDownloadManager.DownloadHandler dHandler) {
		isNoFinished = false;
		// Marks the shared Book complete so later binds and clicks treat it as readable.
		book.completed = 1;
		handler.sendEmptyMessage(2);
		// Clears queued progress and colour updates so they cannot overwrite the finished text.
		handler.removeMessages(1);
		handler.removeMessages(3);
		handler.removeMessages(4);
	}

	@Override
	public void onProcess(Book book, int exsitBytes, int totalBytes,
			BookDownloadManager.DownloadHandler dHandler) {
		isNoFinished = true;
		processText = processText(book, exsitBytes, totalBytes);
		// Multiplies in long to avoid int overflow; 512 of 2048 bytes gives 51200 / 2048 = 25. A
		// zero total gives 0.
		processValue = totalBytes == 0 ? 0
				: (int) ((exsitBytes * 100L) / (float) totalBytes);
		if (processView != null) {
			// Without an overlay only the fields change.
			handler.sendEmptyMessage(1);
		}
	}

	protected String processText(Book book, int exsitBytes, int totalBytes) {
		return bytesString(exsitBytes);
	}

	@Override
	public void onPageProcess(Book book, int exsitPages, int totalPages,
			BookDownloadManager.DownloadHandler dhandler) {
		isNoFinished = true;
		processText = StringUtil.format(pagesTip, exsitPages, totalPages);
		// Same percent rule as onProcess, counted in pages and formatted with pagesTip.
		processValue = exsitPages == 0 ? 0
				: (int) ((exsitPages * 100L) / (float) totalPages);
		if (processView != null) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onException(Book book, Throwable e, BookDownloadManager.DownloadHandler handler) {
		// State 0 marks an interrupted download rather than a cancel, so it is retried
		// automatically; otherwise the bar turns to the error colour.
		if (book.completed == 0) { // 为了跟onCancel区分出来
			// 自动重试
			autoDownload(book);
		} else {
			isNoFinished = true;
			setProgressColor(true);
		}
	}

	public void autoDownload(final Book book) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits double from 500 ms: counts 0 to 6 wait 500, 1000 … 32000 ms. On the
					// eighth call mS is 128, so the count resets and no broadcast is sent.
					int mS = 1 << reTryCount;
					if (mS > 64) {
						BookView.this.reTryCount = 0;
						return;
					}

					BookView.this.reTryCount++;
					Thread.sleep(500 * mS);
				} catch (InterruptedException e) {
					// An interrupted sleep still falls through and sends the broadcast.
					e.printStackTrace();
				}

				Intent intent = new Intent(
						"com.elnoren.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
				intent.putExtra("bookId", book.get_id());
				mContext.sendBroadcast(intent);

			}
		}.start();
	}

	@Override
	public void onCancel(Book book, BookDownloadManager.DownloadHandler handler) {
		// Marks the Book cancelled so clicks and the menu offer resume.
		book.completed = 2;
		isNoFinished = true;
		setProgressColor(true);
	}

	@Override
	public void onWindowHidden() {
		// Only a running download has an event adapter to leave; onWindowShow rejoins under the
		// same test.
		if (book != null && BookDownloadManager.isRunning(book)) {
			BookDownloadManager.DownloadEventAdapter eventAdapter = BookDownloadManager
					.getEventAdapter(book);
			if (eventAdapter != null)
				eventAdapter.removeListener(this);
		}
	}

	@Override
	public void onWindowShow() {
		if (book != null && BookDownloadManager.isRunning(book)) {
			BookDownloadManager.DownloadEventAdapter eventAdapter = BookDownloadManager
					.getEventAdapter(book);
			if (eventAdapter != null)
				eventAdapter.addListener(this);

		}

	}

	public void createIfNoProcessView(LayoutInflater inflater) {
		if (processView == null) {
			// With attach true, inflate returns the container, so the ids below are looked up
			// within it.
			View v = inflater.inflate(getProcessLayoutId(),
					getProcessContainer(), true);
			v.measure(MeasureSpec.EXACTLY | this.getWidth(),
					MeasureSpec.EXACTLY | this.getHeight());
			proccessTextView = (TextView) v.findViewById(R.id.process_text);
			progressBar = (ProgressBar) v.findViewById(R.id.process_bar);
			processView = v.findViewById(R.id.process_view);
		} else {
			// Reuses the existing overlay and only resets the bar.
			progressBar.setProgress(0);
		}
	}

	protected int getProcessLayoutId() {
		return R.layout.book_dl_process;
	}

	protected ViewGroup getProcessContainer() {
		return this;
	}

	public void removeProcessView() {
		if (processView != null) {
			View v = processView;
			progressBar = null;
			proccessTextView = null;
			processView = null;
			// Dropping the cached drawables makes the next overlay load fresh ones.
			progressDrawable = progressErrorDrawable = null;
			processText = "";
			processValue = 0;
			// removeViewInLayout removes the view without requesting a layout pass.
			getProcessContainer().removeViewInLayout(v);
		}
	}

	String bytesString(int btyes) {
		String[] unit = { "B", "K", "M", "G", "T" };
		int unitLevel = 0;
		float b = btyes;
		// Divides by 1024 until below 1024 or at T; 1536 gives 1.50K and 500 gives 500.00B.
		while (unitLevel < unit.length - 1 && b >= 1024) {
			b /= 1024;
			unitLevel++;
		}

		return df.format(b) + unit[unitLevel];
	}

	public void handlePosition(int position) {
	}

	public void setProgressColor(boolean isError) {
		// Posted rather than applied directly so the bar changes on the handler's thread.
		handler.sendEmptyMessage(isError ? 3 : 4);

	}

	public void setInEditMode(boolean editMode) {
		// Switching mode clears the selection first.
		if (editMode != isInEditMode()) {
			setSelected(false);
			selector.setVisibility(editMode ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isInEditMode() {
		// Edit mode is read from the selector's visibility; no separate flag is kept.
		return selector.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean isSelected() {
		return selector.isChecked();
	}

	@Override
	public void setSelected(boolean selected) {
		// Keeps the view's selected state and the checkbox in step, doing nothing when unchanged.
		if (isSelected() != selected) {
			super.setSelected(selected);
			selector.setChecked(selected);
		}
	}

	public void toggle() {
		selector.toggle();
		// Copies the checkbox's new state to the view after the toggle.
		super.setSelected(isSelected());
	}

	public void setCoverCacheContainer(CoverBitmapCache coverCacheContainer) {
		this.coverCacheContainer = coverCacheContainer;
	}

}
