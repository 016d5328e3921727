/*
 * Stand-in for the vendor's native pdg/pdz parser (PdgParserEx), which is not available. It
 * reads no book: the type is unknown, the certificate check always refuses and no metadata is
 * found.
 */
package com.elnoren.util;

public class PdgParserEx {

	/** Stand-in: the type of the book file is unknown (0). */
	public int getBookType(String fileName) {
		return 0;
	}

	/** Stand-in: the certificate check refuses (null). */
	public String getCert(String fileName, String type, String uniqueId) {
		return null;
	}

	/** Stand-in: no metadata (empty). */
	public String getMetaData() {
		return "";
	}

	/** Stand-in: no book is converted, nothing is written. */
	public void getOutputFile(String fileName, String outputPath, String bookKey) {
	}

	/** Stand-in: no page counts are read (null). */
	public int[] getPageInfo() {
		return null;
	}

	/** Stand-in: the size of a page's image is unknown (null). */
	public String getImgInfo(int pageType, int pageNo) {
		return null;
	}

	/** Stand-in: no page is decoded (null). */
	public byte[] parsePdzBuffer(String fileName, String bookKey, int pageType, int pageNo,
			int width, int height) {
		return null;
	}

	/** Stand-in: no page is decoded (null). */
	public byte[] parsePdg1Buffer(String fileName, int pageType, int pageNo, int[] libIds,
			int[] bindingNums) {
		return null;
	}

	/** Stand-in: no page is decoded (null). */
	public byte[] parsePdg1BufferEx(byte[] data, int pageType, int pageNo, String key) {
		return null;
	}

	/** Stand-in: no authorisation string is made (null). */
	public String getSSAuth(String uri, String userAccount, int hddInfo) {
		return null;
	}

	/** Stand-in: the file holds no binding information (null). */
	public String getBindingInfo(String fileName) {
		return null;
	}

	/* The reader's settings, kept as given. */
	private String bindingInfo;
	private String did;
	private String userName;
	private String readBk;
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

	public String getReadBk() {
		return readBk;
	}

	public void setReadBk(String readBk) {
		this.readBk = readBk;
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

	/** Stand-in: the certificate check refuses (null). */
	public com.elnoren.reader.document.BookCertInfo getCertEx(String fileName, String type,
			String uniqueId, String a, String b, String className) {
		return null;
	}

	/** Stand-in: no metadata (null). */
	public String getMetaDataEx(String fileName) {
		return null;
	}

	/** Stand-in: no book is converted, nothing is written. */
	public void getOutputFileEx(String fileName, String outputPath, String bookKey) {
	}
}
