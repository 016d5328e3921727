/*
 * Hosts the note overlays: a magnifier image that follows the finger and four floating note menus
 * (two layouts, each in a note and a tag variant), plus color and line-size popups built on
 * demand. A caller first picks a layer with setmSelectedNote, then calls showNoteMenuPopup with
 * the touch point. That call chooses a menu above or below the touch, wires a NoteMenuBtnListener
 * for the selected layer, and places the menu within the container. Menu buttons open the color or
 * size popup, a link dialog or the tag editor, or delete the layer. The popups are anchored to the
 * menu currently shown, so they appear only while mNoteMenuLayerShow is set.
 */
package com.zenrolio.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenrolio.R;
import com.zenrolio.reader.util.DisplayUtil;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotePopViewContainer extends RelativeLayout {
	private int imgOffsetY = 20;// 放大镜图片与移动手指触点之间的垂直方向间距
	private int toolBarHeight = 30;// 工具栏的高度
	private int colorPopupHeight = 80;// mNoteColorPopupWindow的高度
	private int colorPopupWidth = 340;// mNoteColorPopupWindow的宽度
	private int lineSizePopupWidth = 280;// mNoteLineSizePopupWindow的宽度
	private int lineSizePopupHeight = 220;// mNoteLineSizePopupWindow的高度
	/**
	 * Vertical limit in dp, converted to pixels in the constructor, that a menu must stay below; a
	 * menu whose top would cross it is flipped below the touch point or the tag.
	 */
	private int toolBarTopHeight = 65;
	private Context mContext;
	private PopupWindow mNoteColorPopupWindow;// 笔记颜色选择窗体
	private PopupWindow mNoteLineSizePopupWindow;// 笔记粗细选择窗体
	private DynamicImageView zoomedImg;// 放大镜图片
	private INoteLayer mSelectedNote; // 笔记单元选框中的笔记
	private NoteView mNoteView;
	public List<INoteLayer> mTouchedLayerList; // 填充被点击过的笔记单元
	private NoteMenuLayer mNoteMenuLayerAN;
	private NoteMenuLayer mNoteMenuLayerBN;
	private NoteMenuLayer mNoteMenuLayerAT;
	private NoteMenuLayer mNoteMenuLayerBT;
	private NoteLinkEditDialog noteLinkEditDlg;
	private List<Map<String, Object>> lineSizeList; // 定义线条粗细列表
	private ListView lvNoteLineSizeList; // 定义粗细选项列表
	private ImageButton ibtnRed;
	private ImageButton ibtnYel;
	private ImageButton ibtnBlu;
	private ImageButton ibtnGrn;
	private ImageButton ibtnBlk;
	/**
	 * Pen widths offered in the size popup, in list order; row i of the popup maps to
	 * lineSizes[i].
	 */
	private int[] lineSizes = { 2, 5, 10 };// 定义笔的粗细
	/**
	 * Null whenever the menus are hidden, and the color and size popups are shown only when it is
	 * set.
	 */
	private NoteMenuLayer mNoteMenuLayerShow;// 当前显示的笔记菜单
	/**
	 * Rebuilt on every showNoteMenuPopup call, so menu buttons act on the layer that was selected
	 * at that time.
	 */
	private NoteMenuBtnListener menuBtnListener;

	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Every size field starts as a dp value and is converted to pixels here, once; converting
		// again elsewhere would scale it twice.
		imgOffsetY = DisplayUtil.dp2px(mContext, imgOffsetY);
		toolBarHeight = DisplayUtil.dp2px(mContext, toolBarHeight);
		colorPopupHeight = DisplayUtil.dp2px(mContext, colorPopupHeight);
		colorPopupWidth = DisplayUtil.dp2px(mContext, colorPopupWidth);
		lineSizePopupWidth = DisplayUtil.dp2px(mContext, lineSizePopupWidth);
		lineSizePopupHeight = DisplayUtil.dp2px(mContext, lineSizePopupHeight);
		toolBarTopHeight = DisplayUtil.dp2px(mContext, toolBarTopHeight);

		// 初始化放大镜动态图片
		zoomedImg = new DynamicImageView(mContext);
		// Starts at 1x1; showZoomedImg positions it later through setPosition.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,
				1);
		zoomedImg.setLayoutParams(params);
		zoomedImg.setBackgroundResource(R.drawable.note_zone_bitmap_bg);
		zoomedImg.setPadding(2, 2, 2, 2);
		this.addView(zoomedImg);

		// 初始化笔记菜单（1：笔记，2：标签）
		mNoteMenuLayerAN = new NoteMenuLayer(mContext,
				R.layout.book_note_menu_popup_a, 1);
		mNoteMenuLayerBN = new NoteMenuLayer(mContext,
				R.layout.book_note_menu_popup_b, 1);
		mNoteMenuLayerAT = new NoteMenuLayer(mContext,
				R.layout.book_note_menu_popup_a, 2);
		mNoteMenuLayerBT = new NoteMenuLayer(mContext,
				R.layout.book_note_menu_popup_b, 2);
		// 设置布局参数
		mNoteMenuLayerAN.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		mNoteMenuLayerBN.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		mNoteMenuLayerAT.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		mNoteMenuLayerBT.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		this.addView(mNoteMenuLayerAN);
		this.addView(mNoteMenuLayerBN);
		this.addView(mNoteMenuLayerAT);
		this.addView(mNoteMenuLayerBT);
		// Menus are added as children up front and hidden by moving them, not by changing their
		// visibility.
		hideNoteMenuLayer();// 隐藏笔记菜单
		mTouchedLayerList = new LinkedList<INoteLayer>();

	}

	/**
	 * 作用：隐藏笔记菜单
	 */
	private void hideNoteMenuLayer() {
		// Places each menu at one minus its normal width and height, a negative offset that puts
		// it outside the container, and clears mNoteMenuLayerShow so the popups lose their anchor.
		mNoteMenuLayerAN.setPosition(1 - NoteMenuLayer.normalWidth, 1
				- NoteMenuLayer.normalHeight);
		mNoteMenuLayerBN.setPosition(1 - NoteMenuLayer.normalWidth, 1
				- NoteMenuLayer.normalHeight);
		mNoteMenuLayerAT.setPosition(1 - NoteMenuLayer.normalWidth, 1
				- NoteMenuLayer.normalHeight);
		mNoteMenuLayerBT.setPosition(1 - NoteMenuLayer.normalWidth, 1
				- NoteMenuLayer.normalHeight);
		mNoteMenuLayerShow = null;
	}

	/**
	 * Deselects the current layer (normal background, menus hidden) before selecting the new one;
	 * with null only the deselect step runs and the field keeps its previous reference.
	 */
	public void setmSelectedNote(INoteLayer mSelectedNote) {
		if (this.mSelectedNote != null) {
			this.mSelectedNote.setNormalBg();
			this.mSelectedNote.setSelected(false);
			hideNoteMenuLayer();
		}
		if (mSelectedNote != null) {
			this.mSelectedNote = mSelectedNote;
			this.mSelectedNote.setSelectedBg();
			this.mSelectedNote.setSelected(true);
		}
	}

	/**
	 * 作用：显示笔记菜单
	 * 
	 * @param offsetX
	 * @param offsetY
	 *            手指触摸点
	 * @param isShow
	 *            菜单显示or关闭
	 */
	public void showNoteMenuPopup(int offsetX, int offsetY, boolean isShow) {
		// The touched-layer list is cleared on every call, whether showing or hiding.
		if (mTouchedLayerList != null) {
			mTouchedLayerList.clear(); // 清空集合
		}
		// Does nothing without a selected layer, so setmSelectedNote must be called first.
		if (mSelectedNote != null) {
			menuBtnListener = new NoteMenuBtnListener(mSelectedNote);
			if (isShow) {
				// Null for a layer that is neither TagLayer nor NoteLayer, and then no menu is
				// shown.
				mNoteMenuLayerShow = getNoteMenuLayerShow(offsetX, offsetY);
				if (mNoteMenuLayerShow != null) {
					mNoteMenuLayerShow.setBtnListener(menuBtnListener);
					// 显示在手指触点的中上部，但需要防止越界
					int newOffsetX = getNoteMenuLayerOffsetX(offsetX, offsetY);
					int newOffsetY = getNoteMenuLayerOffsetY(offsetX, offsetY);
					mNoteMenuLayerShow.setPosition(newOffsetX, newOffsetY);
					this.bringChildToFront(mNoteMenuLayerShow);
				}
			} else {
				hideNoteMenuLayer();
			}
		}
	}

	/**
	 * Picks the B layout when a menu placed above would reach into the toolBarTopHeight band, else
	 * the A layout; tags test the tag's top edge, notes test the touch y. Example, taking
	 * normalHeight as 50 px and toolBarTopHeight as 65 px: a note touched at y=100 gives 50 < 65,
	 * so B; at y=200 it gets A. Tags always show the edit button and hide the size button.
	 */
	private NoteMenuLayer getNoteMenuLayerShow(int offsetX, int offsetY) {
		NoteMenuLayer menuLayer;
		if (mSelectedNote instanceof TagLayer) {
			if ((((TagLayer) mSelectedNote).getTop() - NoteMenuLayer.normalHeight) < toolBarTopHeight) {
				mNoteMenuLayerBT.getIbtnNoteEdit().setVisibility(View.VISIBLE);
				mNoteMenuLayerBT.getIbtnNoteSize().setVisibility(View.GONE);
				menuLayer = mNoteMenuLayerBT;
			} else {
				mNoteMenuLayerAT.getIbtnNoteEdit().setVisibility(View.VISIBLE);
				mNoteMenuLayerAT.getIbtnNoteSize().setVisibility(View.GONE);
				menuLayer = mNoteMenuLayerAT;
			}
		}
		else if (mSelectedNote instanceof NoteLayer) {
			if ((offsetY - NoteMenuLayer.normalHeight) < toolBarTopHeight) {
				this.setNoteMenu((NoteLayer) mSelectedNote, mNoteMenuLayerBN);
				menuLayer = mNoteMenuLayerBN;
				
			} else {
				this.setNoteMenu((NoteLayer) mSelectedNote, mNoteMenuLayerAN);
				menuLayer = mNoteMenuLayerAN;
			}
		}
		 else {
			menuLayer = null;
		}
		return menuLayer;
	}
	
	/**
	 * Style 6 notes get the edit button instead of the size button; every other style gets the
	 * size button.
	 */
	private void setNoteMenu(NoteLayer noteLayer, NoteMenuLayer noteMenuLayer){
		if(noteLayer.mStyle == 6){
			noteMenuLayer.getIbtnNoteEdit().setVisibility(View.VISIBLE);
			noteMenuLayer.getIbtnNoteSize().setVisibility(View.GONE);
		}
		else{
			noteMenuLayer.getIbtnNoteEdit().setVisibility(View.GONE);
			noteMenuLayer.getIbtnNoteSize().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Centers the menu on the touch x and clamps it inside the container. Example, taking
	 * normalWidth as 200 and width 1080: x=1050 gives 950, and 950+200 > 1080, so 880; x=40 gives
	 * -60, clamped to 0.
	 */
	private int getNoteMenuLayerOffsetX(int offsetX, int offsetY) {
		int newOffsetX = offsetX - NoteMenuLayer.normalWidth / 2;
		if (newOffsetX < 0) {
			newOffsetX = 0;
		} else if (newOffsetX + NoteMenuLayer.normalWidth > this.getWidth()) {
			newOffsetX = this.getWidth() - NoteMenuLayer.normalWidth;
		}
		return newOffsetX;
	}

	/**
	 * Raises the menu by its own height when there is room above the band, else keeps it at the
	 * touch y, below the finger. Tags ignore the touch y: the menu sits just above the tag, or at
	 * the tag's bottom when that would cross the band.
	 */
	private int getNoteMenuLayerOffsetY(int offsetX, int offsetY) {
		if ((offsetY - NoteMenuLayer.normalHeight) > toolBarTopHeight) {
			offsetY = offsetY - NoteMenuLayer.normalHeight;
		}
		if (mSelectedNote instanceof TagLayer) {
			offsetY = ((TagLayer) mSelectedNote).getTop()
					- NoteMenuLayer.normalHeight;
			if (offsetY < toolBarTopHeight) {
				offsetY = ((TagLayer) mSelectedNote).getBottom();
			}
		}
		return offsetY;
	}

	/**
	 * 作用：设置笔记菜单监听器
	 * */
	class NoteMenuBtnListener implements OnClickListener {
		private INoteLayer mLayer;

		public INoteLayer getmLayer() {
			return mLayer;
		}

		public void setmLayer(INoteLayer mLayer) {
			this.mLayer = mLayer;
		}

		public NoteMenuBtnListener(INoteLayer layer) {
			mLayer = layer;
		}

		@Override
		public void onClick(View v) {
			final int vId = v.getId();
			// The text button acts only on tags; on any other layer it does nothing.
			if (R.id.ibtn_text_note == vId) {
				if (mLayer instanceof TagLayer) {
					((TagLayer) mLayer).showTagEditor();
				}
			} else if (R.id.ibtn_color_note == vId) {
				showNoteColorPopup(mLayer, v);
			} else if (R.id.ibtn_size_note == vId) {
				showNoteLineSizePopup(mLayer, v);
			} else if (R.id.ibtn_del_note == vId) {
				deleteNote(mLayer);
			} else if (R.id.ibtn_edit_note == vId) {
				if (mLayer instanceof TagLayer) {
					((TagLayer) mLayer).showTagEditor();
				} else {
					// Any layer that is not a tag is cast to NoteLayer here.
					showEditLinkDialog((NoteLayer) mLayer);
				}
			}
		}
	}

	/**
	 * 作用：显示链接编辑对话框
	 * */
	private void showEditLinkDialog(final NoteLayer noteLayer) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (noteLinkEditDlg == null || !noteLinkEditDlg.isShowing()) {
			NoteLink noteLink = noteLayer.getmNoteLink();
			noteLinkEditDlg = new NoteLinkEditDialog(this.getContext(),
					R.style.MyDialog);
			noteLinkEditDlg.setNoteLink(noteLink);
			noteLinkEditDlg
					.setOkNoBtnsOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnNoteLinkEditOK:
								// When the dialog rejects the entered values it returns early and
								// stays open for correction; on success the layer is redrawn and
								// the dialog closes.
								if (noteLinkEditDlg.setNoteLinkAttribute()) {
									noteLayer.updateNoteLayer();
								} else {
									return;
								}
								break;
							default:
								break;
							}
							// Reached after a successful OK and for any other button, which closes
							// the dialog without saving.
							noteLinkEditDlg.dismiss();
						}
					});
			noteLinkEditDlg.setCanceledOnTouchOutside(true);
			noteLinkEditDlg.show();
		}
	}

	/**
	 * 作用：删除笔记
	 * 
	 * @param layer
	 * @return void
	 */
	private void deleteNote(final INoteLayer layer) {
		// Deletes at once, without the confirmation step that createAlertDlg offers.
		layer.delete();
		setmSelectedNote(null);
	}

	/**
	 * 作用：颜色按钮监听器
	 * */
	class NoteColorBtnListener implements OnClickListener {
		INoteLayer mLayer = null;

		public NoteColorBtnListener(INoteLayer layer) {
			mLayer = layer;
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			// All five buttons get their plain color first, then only the clicked one gets its
			// outlined background, so a single highlight shows at a time.
			setColorDefaultBg();// 设置笔记颜色选框背景
			if (R.id.mNoteColorDlgToRed == vId) {
				ibtnRed.setBackgroundResource(R.drawable.stocke_red_bg_xml);
				mLayer.setColor(NoteView.RED);
			} else if (R.id.mNoteColorDlgToGrn == vId) {
				ibtnGrn.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
				mLayer.setColor(NoteView.GRN);
			} else if (R.id.mNoteColorDlgToBlu == vId) {
				ibtnBlu.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
				mLayer.setColor(NoteView.BLU);
			} else if (R.id.mNoteColorDlgToBlk == vId) {
				ibtnBlk.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
				mLayer.setColor(NoteView.BLK);
			} else if (R.id.mNoteColorDlgToYel == vId) {
				ibtnYel.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
				mLayer.setColor(NoteView.YEL);
			}
			if (mNoteColorPopupWindow != null
					&& mNoteColorPopupWindow.isShowing()) {
				mNoteColorPopupWindow.dismiss();
			}
			StatWrapper.onAnnoChangeColor(mContext);
		}
	}

	/**
	 * 作用：笔记线条粗细
	 * */
	class NoteLineSizeItemClickListener implements AdapterView.OnItemClickListener {
		INoteLayer mLayer = null;

		public NoteLineSizeItemClickListener(INoteLayer layer) {
			mLayer = layer;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes lineSizeList, which showNoteLineSizePopup built from
			// lineSizes in order; e.g. position 1 gives width 5.
			mLayer.setPenWidth((Integer) lineSizeList.get(position).get(
					"lineSize"));
			mNoteLineSizePopupWindow.dismiss(); // 每次选好粗细之后，直接关闭。
			StatWrapper.onAnnoChangeLine(mContext);
		}
	}

	/**
	 * 作用：恢复颜色按钮的默认背景
	 * */
	private void setColorDefaultBg() {
		ibtnBlk.setBackgroundColor(Color.BLACK);
		ibtnRed.setBackgroundColor(Color.RED);
		ibtnYel.setBackgroundColor(Color.YELLOW);
		ibtnGrn.setBackgroundColor(Color.GREEN);
		ibtnBlu.setBackgroundColor(Color.BLUE);
	}

	/**
	 * 作用：对话框
	 * */
	public Dialog createAlertDlg(String msg, final INoteLayer layer) {
		// Deletion waits for the positive button; the negative button has no listener and only
		// closes. The caller must show the returned dialog.
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.note_alert)
				.setMessage(msg)
				.setPositiveButton(R.string.note_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								layer.delete();
								setmSelectedNote(null);
							}
						}).setNegativeButton(R.string.note_cancle, null)
				.create();
		return dialog;
	}

	/**
	 * 作用：显示放大图
	 * */
	public void showZoomedImg(Bitmap bm, int x, int y) {
		// The left edge centers the image on x, set to 0 when that would go negative and to
		// getRight() minus the width when it would pass getRight(); e.g. with a 200 px image, x=50
		// gives 50-100 < 0, so 0.
		zoomedImg.setVisibility(View.VISIBLE);
		zoomedImg.setImageBitmap(bm);
		// 显示在手指触点的中上部，但需要防止越界
		int i = x - zoomedImg.getmWidth() / 2 < 0 ? 0
				: x + zoomedImg.getmWidth() / 2 > this.getRight() ? this
						.getRight() - zoomedImg.getmWidth() : x
						- (zoomedImg.getmWidth() / 2);
		// Placed imgOffsetY above the finger unless its top would fall under toolBarHeight; then
		// it is placed imgOffsetY below the finger.
		int j = y - zoomedImg.getmHeight() - imgOffsetY < toolBarHeight ? y
				+ imgOffsetY
				: y - (imgOffsetY + zoomedImg.getmHeight());
		zoomedImg.setPosition(i, j);
	}

	/**
	 * 作用：隐藏放大镜
	 * */
	public void hideZoomedImg() {
		zoomedImg.setVisibility(View.GONE);
	}

	/**
	 * 作用：显示笔记的颜色选框
	 * */
	private void showNoteColorPopup(INoteLayer layer, View v) {
		// Works as a toggle: if the popup is showing, the button closes it; otherwise the popup is
		// rebuilt with fresh buttons and a listener bound to this layer.
		if (layer != null) {
			if (mNoteColorPopupWindow != null
					&& mNoteColorPopupWindow.isShowing()) {
				mNoteColorPopupWindow.dismiss();
			} else {
				LayoutInflater lay = LayoutInflater.from(mContext);
				View v1 = lay.inflate(R.layout.book_note_color_dlg, null);
				ibtnRed = (ImageButton) v1
						.findViewById(R.id.mNoteColorDlgToRed);
				ibtnYel = (ImageButton) v1
						.findViewById(R.id.mNoteColorDlgToYel);
				ibtnBlu = (ImageButton) v1
						.findViewById(R.id.mNoteColorDlgToBlu);
				ibtnGrn = (ImageButton) v1
						.findViewById(R.id.mNoteColorDlgToGrn);
				ibtnBlk = (ImageButton) v1
						.findViewById(R.id.mNoteColorDlgToBlk);
				NoteColorBtnListener ibtnListener = new NoteColorBtnListener(
						layer);
				ibtnBlk.setOnClickListener(ibtnListener);
				ibtnRed.setOnClickListener(ibtnListener);
				ibtnBlu.setOnClickListener(ibtnListener);
				ibtnGrn.setOnClickListener(ibtnListener);
				ibtnYel.setOnClickListener(ibtnListener);
				// -2 is LayoutParams.WRAP_CONTENT for both width and height.
				mNoteColorPopupWindow = new PopupWindow(v1, -2, -2);
				ColorDrawable dw = new ColorDrawable(686869);
				mNoteColorPopupWindow.setBackgroundDrawable(dw);
				mNoteColorPopupWindow.setFocusable(true);
				// Shown at the current menu's top-left with gravity 0, pulled back so the fixed
				// colorPopupWidth by colorPopupHeight box stays inside the container; with no menu
				// shown, the popup is built but not shown.
				if (mNoteMenuLayerShow != null) {
					int offsetX = mNoteMenuLayerShow.getLeft();
					int offsetY = mNoteMenuLayerShow.getTop();
					if (offsetX + colorPopupWidth > this.getWidth()) {
						offsetX = this.getWidth() - colorPopupWidth;
					}
					if (offsetY + colorPopupHeight > this.getHeight()) {
						offsetY = this.getHeight() - colorPopupHeight;
					}
					mNoteColorPopupWindow
							.showAtLocation(this, 0, offsetX, offsetY);
				}
			}
		}
	}

	/**
	 * 作用：显示笔记的粗细选框
	 * */
	private void showNoteLineSizePopup(INoteLayer layer, View v) {
		// Same toggle and placement as the color popup, using the line-size width and height.
		if (layer != null) {
			if (mNoteLineSizePopupWindow != null
					&& mNoteLineSizePopupWindow.isShowing()) {
				mNoteLineSizePopupWindow.dismiss();
			} else {
				LayoutInflater lay = LayoutInflater.from(mContext);
				View v1 = lay.inflate(R.layout.book_note_line_size_dlg, null);
				lvNoteLineSizeList = (ListView) v1
						.findViewById(R.id.note_line_size_list);

				// 设置粗细
				lineSizeList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < lineSizes.length; i++) {
					Map<String, Object> line = new HashMap<String, Object>();
					line.put("lineSize", lineSizes[i]);
					lineSizeList.add(line);
				}
				// 通过BookNoteLineSizeAdapter自定义适配
				BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(
						mContext, lineSizeList);
				// 加上适配器
				lvNoteLineSizeList.setAdapter(adapter);
				lvNoteLineSizeList
						.setOnItemClickListener(new NoteLineSizeItemClickListener(
								layer));
				mNoteLineSizePopupWindow = new PopupWindow(v1, -2, -2);
				ColorDrawable dw = new ColorDrawable(686869);
				mNoteLineSizePopupWindow.setBackgroundDrawable(dw);
				mNoteLineSizePopupWindow.setFocusable(true);
				if (mNoteMenuLayerShow != null) {
					int offsetX = mNoteMenuLayerShow.getLeft();
					int offsetY = mNoteMenuLayerShow.getTop();
					if (offsetX + lineSizePopupWidth > this.getWidth()) {
						offsetX = this.getWidth() - lineSizePopupWidth;
					}
					if (offsetY + lineSizePopupHeight > this.getHeight()) {
						offsetY = this.getHeight() - lineSizePopupHeight;
					}
					mNoteLineSizePopupWindow
							.showAtLocation(this, 0, offsetX, offsetY);
				}
			}
		}
	}

	/**
	 * 作用：获取笔记视图
	 * */
	public NoteView getmNoteView() {
		return mNoteView;
	}

	/**
	 * 作用：设置笔记视图
	 * */
	public void setmNoteView(NoteView mNoteView) {
		this.mNoteView = mNoteView;
	}

}
