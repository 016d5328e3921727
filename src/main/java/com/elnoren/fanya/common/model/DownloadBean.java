/*
 * Describes one queued document download: its type, its source address, its name and the local
 * file it is written to.
 */
package com.elnoren.fanya.common.model;

import java.io.File;

/**
 * A document download queued from a card: where it comes from and the file it is saved to.
 */
public class DownloadBean {
	public String fileType;
	public String downloadUrl;
	public String docName;
	public File filePath;
}
