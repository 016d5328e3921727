/*
 * Converts between a page type plus page number and a page image file name. A name is built from a
 * per-type prefix, a zero-padded number and an extension, and it is parsed back into the type and
 * number. getPdgPagesInfo lists the .pdg files in a directory and counts pages per type. It
 * switches to reading InfoRule.dat in that directory once a file name contains an underscore after
 * its first character.
 */
package com.zenrolio.reader.util;

import com.elnoren.util.pdzParser;

import java.io.File;
import java.io.FilenameFilter;

public class PdgNameUtil {

	public static String getPdgFileName(int pageType, int pageNo, int extType) {

		// An extType outside 0 to 3 leaves the extension empty.
		String ext = "";
		if (extType == 0) {
			ext = ".pdg";
		} else if (extType == 1) {
			ext = ".png";
		} else if (extType == 2) {
			ext = ".jpg";
		} else if (extType == 3) {
			ext = ".bmp";
		}

		String pdgFileName;
		switch (pageType) {
		case 1:
			// Example: pageType 1, pageNo 7, extType 0 gives "cov007.pdg".
			pdgFileName = String.format("cov%03d%s", pageNo, ext);
			break;

		case 2:
			pdgFileName = String.format("bok%03d%s", pageNo, ext);
			break;

		case 3:
			pdgFileName = String.format("leg%03d%s", pageNo, ext);
			break;

		case 4:
			pdgFileName = String.format("fow%03d%s", pageNo, ext);
			break;

		case 5:
			// Type 5 uses "!" and five digits, so page 12 with extType 2 gives "!00012.jpg".
			pdgFileName = String.format("!%05d%s", pageNo, ext);
			break;

		case 6:
			pdgFileName = String.format("%06d%s", pageNo, ext);
			break;

		case 8:
			pdgFileName = String.format("att%03d%s", pageNo, ext);
			break;

		case 9:
			pdgFileName = String.format("bac%03d%s", pageNo, ext);
			break;
		// Type 7 and any unlisted type fall back to the plain six-digit form used by type 6.
		default:
			pdgFileName = String.format("%06d%s", pageNo, ext);
			break;
		}
		return pdgFileName;
	}

	/**
	 * Reverses the prefixes of getPdgFileName; any name with no known prefix, including plain
	 * numeric names, is type 6.
	 */
	public static int getPdgFileType(String fileName) {

		int pageType;

		if (fileName.startsWith("cov")) {
			pageType = 1;

		} else if (fileName.startsWith("bok")) {
			pageType = 2;

		} else if (fileName.startsWith("leg")) {
			pageType = 3;

		} else if (fileName.startsWith("fow")) {
			pageType = 4;

		} else if (fileName.startsWith("!")) {
			pageType = 5;

		} else if (fileName.startsWith("att")) {
			pageType = 8;

		} else if (fileName.startsWith("bac")) {
			pageType = 9;

		} else
			pageType = 6;

		return pageType;

	}

	public static int getBookType(String fileName){
		int bookType=0;
		// An underscore at index 0 does not count, since only positions above 0 set bookType to 1.
		int index=fileName.indexOf("_");
		if(index>0){
			bookType=1;
		}
		return bookType;
	}
	public static int getPdgFileNo(String fileName) {
		int pageNo = 0;
		if (fileName.startsWith("cov") || fileName.startsWith("bok")
				|| fileName.startsWith("leg") || fileName.startsWith("fow")
				|| fileName.startsWith( "att")
				|| fileName.startsWith( "bac")) {
			// Reads the three digits after a three-letter prefix, so "bok012.pdg" gives 12; a name
			// shorter than six characters throws StringIndexOutOfBoundsException and non-digits
			// throw NumberFormatException.
			String page = fileName.substring(3, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}

		} else if (fileName.startsWith("!")) {
			String page = fileName.substring(1, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}
		} else {
			// Plain names carry six digits, so "000034.pdg" gives 34.
			String page = fileName.substring(0, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}
		}
		return pageNo; 
	}

	private void getPdgPagesInfo(String pdgPath){
		 File pdgFile=new File(pdgPath);
		    File[] lists = pdgFile.listFiles(new PdgFilter());  
		    int[] pagesInfo = new int[10];
		    int bookType=0;
		    // The loop stops at the first underscore name, leaving bookType at 1 for the branch
		    // below.
		    for (int i = 0; i < lists.length; i++) {
		        File file = lists[i]; 
		        String fileName=file.getName();
		        bookType=getBookType(fileName);
		        if(bookType==1){
		        	break;
		        }
		        int pageType=getPdgFileType(fileName);
		        getPdgFileNo(fileName);
		        // pagesInfo is indexed directly by page type, so only types 1 to 9 are counted.
		        if(pageType>0&&pageType<=9){
		        	pagesInfo[pageType]++;
		        }
		        
		    }
		    if(bookType==1){
		    	String datFilePath="InfoRule.dat";
		    	File infoRuleFile=new File(pdgPath,datFilePath);
		    	pdzParser pdfparser=new pdzParser();
		    	pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
		    	
		    }
	}
	class PdgFilter implements FilenameFilter {

		/**
		 * The match ignores case, so "A.PDG" is accepted.
		 */
		public boolean isPdg(String filename) {
			return filename.toLowerCase().endsWith(".pdg");
		}

		@Override
		public boolean accept(File dir, String filename) {
			return isPdg(filename);

		}
	}
}
