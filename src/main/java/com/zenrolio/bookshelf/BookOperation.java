/*
 * Defines the context-menu contract for a shelf item. The int constants are the menu item ids
 * added in BookView.onCreateContextMenu, and each do method returns the ssid of the book the menu
 * was opened on. BookViewEventAdapter receives a BookView's click actions, and WindowListener lets
 * views follow window show and hide.
 */
package com.zenrolio.bookshelf;

import android.view.ContextMenu;

public interface BookOperation extends ContextMenu.ContextMenuInfo {
	/**
	 * These values must stay distinct, since they share one menu as item ids.
	 */
	static final int READ = 0;
	static final int DELETE = 1;
	static final int RESUME_DL = 2;
	static final int CALCEL_DL = 3;
	static final int MOVE = 4;
	static final int DETAIL = 5;

	/**
	 * 点击打开时产生
	 * 
	 * @return BookView
	 */
	BookView getOnEventView();

	/**
	 * 读书
	 * 
	 * @return 点击作用的书ssid
	 */
	int doRead();

	/**
	 * 删除书籍
	 * 
	 * @return 点击作用的书ssid
	 */
	int doDelete();

	/**
	 * 继续中断的下载操作，如果该书下载中这不需要执行此动作
	 * 
	 * @return 点击作用的书ssid
	 */
	int doResumeDL();

	/**
	 * 取消下载
	 * 
	 * @return 点击作用的书ssid
	 */
	int doCancelDL();

	/**
	 * 移动书籍到分类
	 * 
	 * @return 点击作用的书ssid
	 */
	int doMoveBook();

	/**
	 * 显示详细信息
	 * 
	 * @return 点击作用的书ssid
	 */
	int doShowDetail();

	public static interface WindowListener {

		public void onWindowHidden();

		public void onWindowShow();

	}

	/**
	 * 用于监听删除、移动、查看、
	 * 
	 */
	public static interface BookViewEventAdapter {
		public void onReadBook(int ssid, BookView bookView);

		public void onDeleteBook(int ssid, BookView bookView);

		public void onCancelDL(int ssid, BookView bookView);

		public void onReusmeDL(int ssid, BookView bookView);

		public void onMoveBook(int ssid, BookView bookView);

		public void onShowDetail(int ssid, BookView bookView);

		void addWindowListener(WindowListener listener);

		void removeWindowListener(WindowListener listener);
	}

}
