package com.zenrolio.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.document.bookCatelog;
import com.elnoren.util.EpubParser;
import com.zenrolio.R;
import com.zenrolio.bookshelf.document.BookMarkModle;
import com.zenrolio.bookshelf.document.PageSimpleModle;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.dao.BookmarkMgrEx;
import com.zenrolio.reader.document.MuluElement;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.util.BitmapManager;
import com.zenrolio.util.StatWrapper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.activity.RoboActivity;

public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {

	private Animation slideInBottomAnim;
	private Animation slideOutBottomAnim;

	private PopupWindow mPopupWindow, mBookmarksPopupWindow;
	private Button addBookmarksButton, editBookmarksButton;
	private ListView bookmarkslist;
	private TextView textBookName;
	private SeekBar seekBar;
	private SeekBar seekBarEp;

	private EpubParser epubParser;
	private String title;
	private int correntPage;
	private Map<String, Object> mapDefaultBookmark;
	private BookmarkAdapterEx bookmarkAdapter;

	private int mFontSize;
	private String mFontFilePath;
	private PageInfo openBookPI;
	private int startPage;// 书籍页起始页码
	private int totalPage;// 书籍页结束页码
	private String ssId;

	private HashMap<Integer, Integer> validPageType;
	private int readType;
	private boolean fromChapter;// 打开书籍时是否根据章节截取指定页码
	private boolean isBookmarkEditable = false; // 是否可编辑书签记录

	private MuluAdapter muluAdapter;
	private ArrayList<MuluElement> mPdfOutlines;
	private ArrayList<MuluElement> mPdfOutlinesCount;


	private int mState;
	private int bookType;
	private BitmapManager bmManager;
	private ReaderView mReaderView;

	private CurlView mCurlView;
	private File catFile;

	private BookmarkMgrEx bookmarkMgr;



	private void ViewOutWithAnim(final View view, Animation anim) {
		// Only a visible view is animated out; it is set to GONE when the animation ends, so it
		// stays visible while the animation plays.
		if (view.getVisibility() == View.VISIBLE) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);

				}
			});
			view.startAnimation(anim);
		}
	}

	public void ShowBookmarks(View v) {

		// A second tap while the popup is showing closes it; without an ssId no bookmarks can be
		// listed, so nothing opens.
		if (mBookmarksPopupWindow != null && mBookmarksPopupWindow.isShowing()) {
			mBookmarksPopupWindow.dismiss();
		} else if (ssId != null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popunwindwow = layoutInflater.inflate(
					R.layout.popup_bookmarks_window, null);

			mBookmarksPopupWindow = new PopupWindow(popunwindwow,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(686869);
			mBookmarksPopupWindow.setBackgroundDrawable(dw);
			mBookmarksPopupWindow.setFocusable(true);

			addBookmarksButton = (Button) popunwindwow
					.findViewById(R.id.addbookmark);
			editBookmarksButton = (Button) popunwindwow
					.findViewById(R.id.editbookmark);
			bookmarkslist = (ListView) popunwindwow
					.findViewById(R.id.bookmarkslist);

			Log.d("had init bookmarkList", "begin init bookadapter");
			bookmarkAdapter = new BookmarkAdapterEx(this,
					R.layout.bookmark_listitem, Integer.valueOf(ssId),
					bookmarkMgr);
			bookmarkslist.setAdapter(bookmarkAdapter);

			Button btnOk = (Button) popunwindwow.findViewById(R.id.btnOk);
			Button btnCancel = (Button) popunwindwow
					.findViewById(R.id.btnCancel);

			addBookmarksButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sAdd = getResources().getString(
							R.string.bookmark_btn_add);
					// The add button doubles as "clear all" in edit mode, told apart by comparing
					// its label with the add string, so the labels must stay distinct.
					if (addBookmarksButton.getText().toString().equals(sAdd)) {
						final View view = popunwindwow
								.findViewById(R.id.addbookmarksview);
						ViewInWithAnim(view, slideInBottomAnim);
						view.setVisibility(View.VISIBLE);
					} else {
						deleteAllBookmark();
					}
				}
			});
			editBookmarksButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// With an empty list, edit mode is always left rather than entered, resetting
					// both labels if they still show edit-mode text.
					if (bookmarkslist.getCount() == 0) {
						String sAdd = getResources().getString(
								R.string.bookmark_btn_add);
						if (!addBookmarksButton.getText().toString().equals(sAdd)) {
							editBookmarksButton
									.setText(R.string.bookmark_btn_edit);
							addBookmarksButton
									.setText(R.string.bookmark_btn_add);
							bookmarkAdapter.isEditable = false;
							bookmarkAdapter.notifyDataSetChanged();
							isBookmarkEditable = false;
						}
					} else if (!isBookmarkEditable) {
						editBookmarksButton
								.setText(R.string.bookmark_btn_edit_back);
						addBookmarksButton
								.setText(R.string.bookmark_btn_clearall);
						bookmarkAdapter.isEditable = true;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = true;
					} else {
						editBookmarksButton
								.setText(R.string.bookmark_btn_edit);
						addBookmarksButton.setText(R.string.bookmark_btn_add);
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
				}
			});

			bookmarkslist
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long arg3) {

							int pageNo = bookmarkAdapter.mBookmarkList.get(
									position).getPageNo();
							int pageType = bookmarkAdapter.mBookmarkList.get(
									position).getPageType();

							// Only mState 0 (reader view) and 2 (curl view) navigate; other states
							// just close the popup.
							if (mState == 0) {
								mReaderView.gotoPage(pageType, pageNo);
								StatWrapper.onUseBookMark(ReaderEx.this);
							} else if (mState == 2) {
								mCurlView.gotoPage(pageType, pageNo, false);
								StatWrapper.onUseBookMark(ReaderEx.this);
							}
							mBookmarksPopupWindow.dismiss();
						}
					});
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View view = popunwindwow
							.findViewById(R.id.bookmarksview);
					final View view2 = popunwindwow
							.findViewById(R.id.addbookmarksview);

					EditText edt = (EditText) popunwindwow
							.findViewById(R.id.edtBookmarktitle);
					addBookmark(edt.getText().toString(), null);
					edt.setText("");
					view.setVisibility(View.VISIBLE);
					ViewOutWithAnim(view2, slideOutBottomAnim);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final View view = popunwindwow
							.findViewById(R.id.bookmarksview);
					final View view2 = popunwindwow
							.findViewById(R.id.addbookmarksview);

					EditText edt = (EditText) popunwindwow
							.findViewById(R.id.edtBookmarktitle);
					edt.setText("");
					view.setVisibility(View.VISIBLE);
					ViewOutWithAnim(view2, slideOutBottomAnim);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});

			mBookmarksPopupWindow.showAtLocation(popunwindwow.getRootView(),
					0, 0, 0);
		}

	}




	private void gotoPageFromLoadBookFirst(BookMarkModle bookMark) {

		if (ssId != null) {
			if (fromChapter) {
				textBookName.setText(title);
				mReaderView.setStartTotalPage(correntPage, totalPage);
				mReaderView.gotoPage(6, correntPage);
			} else {
				if (mState == 0) {
					mReaderView.gotoPage(bookMark.getPageType(),
							bookMark.getPageNo());
				} else if (mState == 2) {
					mCurlView.gotoPage(bookMark.getPageType(),
							bookMark.getPageNo(), true);
				}
			}

			// This local totalPage, the page count from bmManager, shadows the field of the same
			// name for the rest of the method.
			int totalPage = bmManager.getCount();

			if (bookType == 101 || bookType == 102) {
				seekBarEp.setMax(totalPage - startPage);
			} else {
				seekBar.setMax(totalPage - startPage);
			}

			if (bookType == 101 || bookType == 102) {
				// Epub books reset the epub seek bar to page type 6, page 1, with the last page at
				// count minus one.
				setSeekBar(6, 1, totalPage - 1);
			}
		}
	}

	private void chapterReader() {
		if (ssId == null) {
			Log.v("ReaderEx","chapterReader ssid null");
			if (mState == 0) {

				mReaderView.gotoPage(6, 1);
			} else if (mState == 2) {

				mCurlView.gotoPage(6, 1, true);
			}
		} else {
			Log.v("ReaderEx","chapterReader correntPage "+ correntPage + " totalPage "+totalPage);
			textBookName.setText(title);
			int startPage2 = 1;
			// Starts the page manager five pages before the current page, never below 1; for
			// example correntPage 12 gives start page 7, and 3 gives 1.
			if (correntPage > 5) {
				startPage2 = correntPage - 5;
			}

			bmManager.setStartPage(startPage2);
			mReaderView.setReadType(readType);
			mReaderView.setStartTotalPage(correntPage, totalPage);
			mReaderView.gotoPage(6, correntPage);
		}

	}



	private PageInfo setDefaultBookmark() {
		PageInfo pi = null;
		if (mState == 0) {
			pi = mReaderView.getCurPageInfo();
		} else if (mState == 2) {
			pi = mCurlView.getCurPageInfo();
		}
		// pi is null when mState is neither 0 nor 2, which would fail on pi.pageType here.
		if (ssId != null) {
			if (bookType == 101 || bookType == 102) {
				mFontSize = epubParser.getFontSize();
				mFontFilePath = epubParser.getFontFilePath();
				// Epub books also store the current font size and font file, since their
				// pagination depends on them; other books store 0 and an empty path.
				bookmarkMgr.setDefaultBookmark(Integer.valueOf(ssId),
						pi.pageType, pi.pageNo, mFontSize, mFontFilePath);
			} else {
				bookmarkMgr.setDefaultBookmark(Integer.valueOf(ssId),
						pi.pageType, pi.pageNo, 0, "");
			}
		}

		return pi;
	}

	private void getDefaultBookmark() {

		if (ssId == null) {
			if (mState == 0) {
				mReaderView.gotoPage(6, 1);
			} else if (mState == 2) {
				mCurlView.gotoPage(6, 1, true);
			}
		} else {

			int curPage;
			int curPageType = 6;
			Map<String, Object> map = mapDefaultBookmark;
			if (bookType != 101 && bookType != 102) {
				map = bookmarkMgr.getDefaultBookmark(Integer.valueOf(ssId));
			}
			curPage = startPage;
			// An empty map means no saved position, so the book opens at startPage with page type
			// 6 and openBookPI is left unchanged.
			if (map.size() > 0) {
				curPage = (Integer) map.get("pageNo");
				curPageType = (Integer) map.get("pageType");

				if (bookType != 101 && bookType != 102) {
					// For non-epub books a saved type-6 page outside startPage..totalPage is
					// clamped back to startPage; epub positions (types 101 and 102) come from
					// mapDefaultBookmark and are not range-checked.
					if (curPageType == 6) {
						if (curPage < startPage || curPage > totalPage) {
							curPage = startPage;
						}
					}
				}
				openBookPI.pageType = curPageType;
				openBookPI.pageNo = curPage;
			}

			if (mState == 0) {
				mReaderView.gotoPage(curPageType, curPage);
			} else if (mState == 2) {
				mCurlView.gotoPage(curPageType, curPage, true);
			}
		}

	}

	public void addBookmark(String title, String remark) {
		// The reader view is queried first as a default, then replaced by the view matching
		// mState; ssId must be set, since Integer.valueOf fails on null.
		PageInfo pi = mReaderView.getCurPageInfo();
		if (mState == 0) {
			pi = mReaderView.getCurPageInfo();
		} else if (mState == 2) {
			pi = mCurlView.getCurPageInfo();
		}
		// A return of -2 from insertNewBookmark means a bookmark for this page already exists; the
		// adapter is refreshed only when one was added.
		if (bookmarkMgr.insertNewBookmark(Integer.valueOf(ssId), title,
				pi.pageType, pi.pageNo, remark) == -2) {
			Toast.makeText(this, "书签已存在", Toast.LENGTH_SHORT).show();
		} else {
			StatWrapper.onAddBookMark(this);
			bookmarkAdapter.refresh();
		}
	}

	private void deleteAllBookmark() {

		new AlertDialog.Builder(ReaderEx.this)
				.setTitle(R.string.warning)
				.setMessage(R.string.bookmark_alert_clear)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						bookmarkMgr.deleteAllUserBookmark(Integer
								.valueOf(ssId));
						bookmarkAdapter.refresh();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();// 显示

	}

	private void ShowCatalog(View v) {
		if (!fromChapter) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popunwindwow = layoutInflater.inflate(
					R.layout.popup_cacatalog_window, null);

			ListView list = (ListView) popunwindwow
					.findViewById(R.id.Cataloglist);

			// The catalog is parsed and the popup built only once; later calls reuse the cached
			// window, so the freshly inflated list view is only wired up on the first call.
			if (mPopupWindow == null) {


					try {
						if (bookType == 3) {
							GetCatalogEpub();
						} else {
							GetCatalog();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// On a missing catalog file or a parse error no popup is created and the
						// method returns, so the next call tries again.
						return;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						return;
					}

				mPopupWindow = new PopupWindow(popunwindwow,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				ColorDrawable dw = new ColorDrawable(686869);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.setFocusable(true);

				muluAdapter = new MuluAdapter(this, R.layout.catalog_listitem,
						mPdfOutlinesCount, mPdfOutlines);
				list.setAdapter(muluAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PageSimpleModle p = muluAdapter.getPageSimpleModle(position);
						int iPage = p.getPageNo();
						if (bookType == 3) {
							// For bookType 3 the catalog entry's page number is a catalog id,
							// resolved through bmManager; a result of 0 means success and the real
							// page comes from the current page number, otherwise the raw id is
							// kept.
							int gotoCat = bmManager.gotoCatalog(p.getPageNo());
							if (gotoCat == 0) {
								iPage = bmManager.getCurrentPageNum();
							} else {
								Log.e("jump2Catelog", "get Catalog Page Error. state is " + gotoCat);
							}
						}
						// Pages outside 1..totalPage are logged and ignored, but the popup is
						// still dismissed.
						if (iPage > 0 && iPage <= totalPage) {
							if (mState == 2) {
								mCurlView.gotoPage(p.getPageType(), iPage, false);
								StatWrapper.onBookContents(ReaderEx.this);
							} else if (mState == 0) {
								mReaderView.gotoPage(p.getPageType(), iPage);
								StatWrapper.onBookContents(ReaderEx.this);
							}
						} else {
							Log.e("jump2Catelog", "catalog Page " + iPage + " is overflow (1~" + totalPage + ")");
						}
						mPopupWindow.dismiss();
					}
				});
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				list.setSelection(0);
				mPopupWindow.update();
				mPopupWindow.showAtLocation(popunwindwow.getRootView(), 0, 0, 0);
			}
		}
	}

	private void GetCatalogEpub() {

		bookCatelog[] catelogList = bmManager.getCatalog();

		if (catelogList == null || catelogList.length == 0)
			return;

		int iLen = catelogList.length;
		int parentId = 0;
		// lv records, per level, the index of the last entry at that level, so it supports at most
		// 10 nesting levels; a deeper level would overflow the array.
		int[] lv = new int[10];// 每级标题的最后一个id
		for (int i = 0; i < iLen; i++) {
			bookCatelog cate = catelogList[i];
			if (cate.level == 1) {
				MuluElement parentCatalog = new MuluElement(
						String.valueOf(i), cate.title, false, false, "00", 0, cate.id,
						6, false);

				// An entry has children when the next entry has a higher level; the last entry is
				// never a parent.
				if (i < iLen - 1) {
					int nextLevel = catelogList[i + 1].level;
					if (cate.level < nextLevel) {
						parentCatalog.setMhasChild(true);// 当为一级节点且下一个节点的等级大于自节点的等级时，说明其有子节点
					}
				}
				mPdfOutlinesCount.add(parentCatalog);
				mPdfOutlines.add(parentCatalog);
				parentId = i;
				lv[cate.level - 1] = i;
			} else {
				// Every non-level-1 entry is flattened to depth 1 under the latest level-1 entry,
				// whatever its real level; an entry before any level-1 entry is parented to index
				// 0.
				MuluElement childCatalog = new MuluElement(
						String.valueOf(i), cate.title, true, false, String
								.valueOf(parentId), 1, cate.id, 6, false);
				if (i < iLen - 1) {
					int nextLevel = catelogList[i + 1].level;
					if (cate.level < nextLevel) {
						lv[cate.level - 1] = i;
					}
				}
				mPdfOutlines.add(childCatalog);
			}

		}

	}

	private void GetCatalog() throws XmlPullParserException,
			FileNotFoundException {



		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xrp = factory.newPullParser();
		int childNo = 0;
		int count = 0;
		Boolean isMulLevel = false;
		int parentId = 0;
		if (catFile != null) {
			InputStream in = new FileInputStream(catFile);
			xrp.setInput(in, "UTF-8");

			try {
				// Walks the pull parser event by event until END_DOCUMENT; count rises once per
				// event of any kind, so element ids are event indexes rather than a running count
				// of tree and node tags.
				while (!(xrp.getEventType() == XmlPullParser.END_DOCUMENT)) {
					if (xrp.getEventType() == XmlPullParser.START_TAG) {
						String name = xrp.getName();
						if (name.equals("tree")) {
							Log.d("getNamespace ", String.valueOf(xrp
									.getNamespace()));

							// Attributes are read by position (1 title, 2 page number, 4 page
							// type), so the catalog XML must keep that attribute order;
							// Integer.valueOf throws NumberFormatException on a non-numeric page
							// or type.
							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp
									.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							// 一级目录
							MuluElement parentCatalogElement = new MuluElement(
									String.valueOf(count), title, false, false,
									"00", 0, pageNo, pageType, false);

							mPdfOutlinesCount.add(parentCatalogElement);
							mPdfOutlines.add(parentCatalogElement);
							parentId = count;
							// After the first tree tag, every later node becomes a child of the
							// most recent tree; node tags seen before any tree become top-level
							// entries.
							isMulLevel = true;

						} else if (name.equals("node")) {

							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp
									.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							if (isMulLevel) {
								MuluElement CatalogElement = new MuluElement(
										String.valueOf(count), title, true,
										false, String.valueOf(parentId), 1,
										pageNo, pageType, false);
								mPdfOutlines.add(CatalogElement);
							} else {
								MuluElement CatalogElement = new MuluElement(
										String.valueOf(count), title, false,
										false, "00", 0, pageNo, pageType, false);
								mPdfOutlinesCount.add(CatalogElement);
								mPdfOutlines.add(CatalogElement);
							}
							childNo++;
						}
					} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
						if (xrp.getName().equals("tree")) {

							// A tree is only marked as having children when at least one node was
							// read since the last reset; childNo is not reset by a childless tree,
							// so nodes before it are credited to the next tree that closes.
							if (childNo > 0) {
								mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1)
										.setMhasChild(true);
								childNo = 0;
							}
						}
					}
					xrp.next();
					count++;
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 插入页码
			String[] pageTypeItems = getPageType();
			int i = 0;
			if (pageTypeItems != null) {
				for (String s : pageTypeItems) {
					MuluElement mulu;
					// validPageType is indexed by the same position as pageTypeItems, so the two
					// must be built in the same order; a missing key would unbox null and throw.
					mulu = new MuluElement("-1", pageTypeItems[i], false, false, "00", 0, 1, validPageType.get(i), false);
					// When count is above zero (the catalog file produced events), the plain text
					// page entry is skipped because the parsed outline already covers the body
					// pages; every other page type is still inserted.
					if (count <= 0 || !pageTypeItems[i].equalsIgnoreCase(getString(R.string.txt_page))) {
						if (pageTypeItems[i].equalsIgnoreCase(getString(R.string.att_page))) {
							// The attachment page type goes to the end of both lists, while other
							// page types are inserted at index i, so they stay ahead of the parsed
							// outline in the order getPageType returned them.
							mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
							mPdfOutlines.add(mPdfOutlines.size(), mulu);
						} else {
							mPdfOutlinesCount.add(i, mulu);
							mPdfOutlines.add(i, mulu);
						}
					}
					i++;
				}
			}

		}
	}
}
