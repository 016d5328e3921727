/*
 * Static wrappers around the Baidu Mobile Statistics StatService. onResume and onPause forward
 * page lifecycle calls unchanged. Every other method reports one named event through
 * StatService.onEvent, passing an event id, a Chinese label and a count of 1, so each call records
 * a single occurrence. The id strings, not the method names, are what gets sent, so changing an id
 * changes which event the count is filed under.
 */
package com.zenrolio.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatWrapper {
	/**
	 * Starts timing a page visit in StatService; it is closed by onPause with the same context, so
	 * each call needs a matching onPause.
	 */
	public static void onResume(Context context) {
		StatService.onResume(context);
	}

	/**
	 * Ends the page visit opened by onResume for this context.
	 */
	public static void onPause(Context context) {
		StatService.onPause(context);
	}

	// 应用更新
	public static void onAppUpdate(Context context) {
		// The final argument 1 is the amount added to the event's count for this call.
		StatService.onEvent(context, "appupdate", "应用更新", 1);
	}

	// 从最近阅读打开图书
	public static void onBookRecent(Context context) {
		StatService.onEvent(context, "bookrecent", "从最近阅读打开图书", 1);
	}

	// 书架将图书转移分类
	public static void onBsMoveBook(Context context) {
		// Bookshelf events: moving, adding categories, local reading, removing and manual sorting
		// each have their own bs-prefixed id.
		StatService.onEvent(context, "bsmovebook", "书架将图书转移分类", 1);
	}

	// 书架添加图书分类
	public static void onBsAddBookCategory(Context context) {
		StatService.onEvent(context, "bsaddbookcategory", "书架添加图书分类", 1);
	}

	// 本地阅读图书
	public static void onBsReadBook(Context context) {
		StatService.onEvent(context, "bsreadbook", "本地阅读图书", 1);
	}

	// 书架移除图书
	public static void onBsRemoveBook(Context context) {
		StatService.onEvent(context, "bsremovebook", "书架移除图书", 1);
	}

	// 书架手动排序
	public static void onBsSort(Context context) {
		StatService.onEvent(context, "bssort", "书架手动排序", 1);
	}

	// 下载视频
	public static void onDownloadVideo(Context context) {
		// Download events are split by content type, so video, thesis, newspaper, journal and book
		// downloads are counted separately.
		StatService.onEvent(context, "downloadvideo", "下载视频", 1);
	}

	// 下载论文
	public static void onDownloadDiss(Context context) {
		StatService.onEvent(context, "downloaddiss", "下载论文", 1);
	}

	// 下载报纸
	public static void onDownloadNewspaper(Context context) {
		StatService.onEvent(context, "downloadnewspaper", "下载报纸", 1);
	}

	// 下载期刊
	public static void onDownloadJournal(Context context) {
		StatService.onEvent(context, "downloadjournal", "下载期刊", 1);
	}

	// 下载图书
	public static void onDownloadBook(Context context) {
		StatService.onEvent(context, "downloadbook", "下载图书", 1);
	}

	// 使用标注列表
	public static void onAnnoList(Context context) {
		// Annotation events record which tool was used (list, line width, color, highlight, brush,
		// free line, straight line, note), not what was annotated.
		StatService.onEvent(context, "annolist", "使用标注列表", 1);
	}

	// 使用书签定位
	public static void onUseBookMark(Context context) {
		StatService.onEvent(context, "usebookmark", "使用书签定位", 1);
	}

	// 添加书签
	public static void onAddBookMark(Context context) {
		StatService.onEvent(context, "addbookmark", "添加书签", 1);
	}

	// 标注选择线宽
	public static void onAnnoChangeLine(Context context) {
		StatService.onEvent(context, "annochangeline", "标注选择线宽", 1);
	}

	// 标注选择颜色
	public static void onAnnoChangeColor(Context context) {
		StatService.onEvent(context, "annochangecolor", "标注选择颜色", 1);
	}

	// 标注高亮区域
	public static void onAnnoHighLight(Context context) {
		StatService.onEvent(context, "annohighlight", "标注高亮区域", 1);
	}

	// 标注高亮
	public static void onAnnoBrush(Context context) {
		StatService.onEvent(context, "annobrush", "标注高亮", 1);
	}

	// 标注自由线
	public static void onAnnoLibreralLine(Context context) {
		// The reported id is annoliberalline, spelled differently from this method's name; reports
		// list it under the id.
		StatService.onEvent(context, "annoliberalline", "标注自由线", 1);
	}

	// 标注直线
	public static void onAnnoLine(Context context) {
		StatService.onEvent(context, "annoline", "标注直线", 1);
	}

	// 使用批注
	public static void onAnnoNote(Context context) {
		StatService.onEvent(context, "annonote", "使用批注", 1);
	}

	// 使用图书目次跳转
	public static void onBookContents(Context context) {
		StatService.onEvent(context, "bookcontents", "使用图书目次跳转", 1);
	}

	// 在线播放视频
	public static void onPlayVideoOnLine(Context context) {
		// Online viewing events, one id per content type, from video playback through book
		// reading.
		StatService.onEvent(context, "playvideoonline", "在线播放视频", 1);
	}

	// 在线阅读论文
	public static void onReadDissOnLine(Context context) {
		StatService.onEvent(context, "readdissonline", "在线阅读论文", 1);
	}

	// 在线阅读报纸
	public static void onReadNewspaperOnLine(Context context) {
		StatService.onEvent(context, "readnewspaperonline", "在线阅读报纸", 1);
	}

	// 在线阅读期刊
	public static void onReadJournalOnLine(Context context) {
		StatService.onEvent(context, "readjournalonline", "在线阅读期刊", 1);
	}

	// 在线阅读章节
	public static void onReadChapterOnLine(Context context) {
		StatService.onEvent(context, "readchapteronline", "在线阅读章节", 1);
	}

	// 在线阅读图书
	public static void onReadBookOnLine(Context context) {
		StatService.onEvent(context, "readbookonline", "在线阅读图书", 1);
	}

	// 视频分类浏览
	public static void onVideoBrowse(Context context) {
		// Category browsing events, one id per content type.
		StatService.onEvent(context, "videobrowse", "视频分类浏览", 1);
	}

	// 报纸分类浏览
	public static void onNewspaperBrowse(Context context) {
		StatService.onEvent(context, "newspaperbrowse", "报纸分类浏览", 1);
	}

	// 期刊分类浏览
	public static void onJournalBrowse(Context context) {
		StatService.onEvent(context, "journalbrowse", "期刊分类浏览", 1);
	}

	// 图书分类浏览
	public static void onBookBrowse(Context context) {
		StatService.onEvent(context, "bookbrowse", "图书分类浏览", 1);
	}

	// 手动扫描条码
	public static void onScanBarcodeManual(Context context) {
		// Manual and automatic barcode scans use the distinct ids scanbarcodemanual and
		// scanbarcode.
		StatService.onEvent(context, "scanbarcodemanual", "手动扫描条码", 1);
	}

	// 扫描条码
	public static void onScanBarcode(Context context) {
		StatService.onEvent(context, "scanbarcode", "扫描条码", 1);
	}

	// 搜索网页
	public static void onSearchWeb(Context context) {
		// Search events: each search type has its own id, so web, video, news and the document
		// types are counted apart.
		StatService.onEvent(context, "searchweb", "搜索网页", 1);

	}

	// 搜索视频
	public static void onSearchVideo(Context context) {
		StatService.onEvent(context, "searchvideo", "搜索视频", 1);

	}

	// 搜索新闻
	public static void onSearchNews(Context context) {
		StatService.onEvent(context, "searchnews", "搜索新闻", 1);

	}

	// 搜索学位论文
	public static void onSearchDissertation(Context context) {
		StatService.onEvent(context, "searchdissertation", "搜索学位论文", 1);

	}

	// 搜索报纸
	public static void onSearchNewspaper(Context context) {
		StatService.onEvent(context, "searchnewspaper", "搜索报纸", 1);

	}

	// 搜索期刊
	public static void onSearchJournal(Context context) {
		StatService.onEvent(context, "searchjournal", "搜索期刊", 1);

	}

	// 搜索章节
	public static void onSearchChapter(Context context) {
		StatService.onEvent(context, "searchchapter", "搜索章节", 1);

	}

	// 搜索图书
	public static void onSearchBook(Context context) {
		StatService.onEvent(context, "searchbook", "搜索图书", 1);

	}

	// 选择单位
	public static void onSelectUnit(Context context) {
		// Like the other events, sends only the id, label and a count of 1, with no detail about
		// which unit was chosen.
		StatService.onEvent(context, "selectunit", "选择单位", 1);
	}
}
