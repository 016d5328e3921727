/*
 * Stand-in for the vendor's native pdz book parser (pdzParser), which is not available. It
 * reads no book: the certificate check always refuses and no metadata is found.
 */
package com.elnoren.util;

public class pdzParser {

	/** Stand-in: the certificate check refuses (null). */
	public String getCert(String fileName, String type, String uniqueId) {
		return null;
	}

	/** Stand-in: no metadata (empty). */
	public String getMetaData() {
		return "";
	}

	/** Stand-in: the book is not opened (returns -1, nothing is written to the cache folder). */
	public int StartPdf(String fileName, String userName, String password, int[] libIds,
			int[] bindingNums, String cacheFolder) {
		return -1;
	}

	/** Stand-in: there is no open book to close. */
	public void EndPdf() {
	}

	/** Stand-in: the book key is not used. */
	public void SetBookAuth(String bookKey) {
	}

	/** Stand-in: no page counts are read (null). */
	public int[] getPageInfo() {
		return null;
	}

	/** Stand-in: InfoRule.dat is not read, no page counts (empty). */
	public int[] getPdgPageInfo(String infoRuleFile) {
		return new int[0];
	}

	/** Stand-in: InfoRule.dat is not read, the page has no file name (null). */
	public String getPdgFileName(String infoRuleFile, int pageNo) {
		return null;
	}

	/** Stand-in: InfoRule.dat is not read, the page of that type has no file name (null). */
	public String getPdgFileName(String infoRuleFile, int pageType, int pageNo) {
		return null;
	}

	/** Stand-in: the page is not in any part file (0). */
	public int getNumberInFile(int pageType, int pageNo) {
		return 0;
	}

	/** Stand-in: the page is not in any part file (null). */
	public String getInFileName(int pageType, int pageNo) {
		return null;
	}

	/** Stand-in: no part file is prepared. */
	public void preparePage(int pageType, int pageNo) {
	}

	/** Stand-in: no page is decoded (null). */
	public byte[] SaveAsBmp(int pageNo, int pageType, String fileName) {
		return null;
	}

	/* The reader's settings, kept as given. */
	private String bindingInfo;
	private String did;
	private String userName;
	private int outputWidth;
	private int outputHeight;
	private int zoomType;

	public String getBindingInfo() {
		return bindingInfo;
	}

	public void setBindingInfo(String bindingInfo) {
		this.bindingInfo = bindingInfo;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setOutputWidth(int outputWidth) {
		this.outputWidth = outputWidth;
	}

	public void setOutputHeight(int outputHeight) {
		this.outputHeight = outputHeight;
	}

	public void setZoomType(int zoomType) {
		this.zoomType = zoomType;
	}
}
