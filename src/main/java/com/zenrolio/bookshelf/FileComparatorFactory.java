/*
 * Supplies six orderings for sorting file lists: by name, modification time or extension, each
 * ascending or descending. Every comparator first puts directories before plain files, in both
 * directions; only the ordering within a kind is reversed. Name ordering compares full paths
 * ignoring case, and type ordering compares extensions from FileManager.getExtension. Each getter
 * returns a new stateless instance.
 */
package com.zenrolio.bookshelf;

import java.io.File;
import java.util.Comparator;

public class FileComparatorFactory {
	public Comparator<File> getNameUpComparator() {
		return new NameUpComparator();
	}
	public Comparator<File> getNameDownComparator() {
		return new NameDownComparator();
	}
	public Comparator<File> getTimeUpComparator() {
		return new TimeUpComparator();
	}
	public Comparator<File> getTimeDownComparator() {
		return new TimeDownComparator();
	}
	public Comparator<File> getTypeUpComparator() {
		return new TypeUpComparator();
	}
	public Comparator<File> getTypeDownComparator() {
		return new TypeDownComparator();
	}
	

	/**
	 * Reverse case-insensitive path order; for "/a/x.txt" and "/a/y.txt",
	 * "/a/y.txt".compareToIgnoreCase("/a/x.txt") is positive, so y sorts first.
	 */
	class NameDownComparator implements Comparator<File> {
		public int compare(File file1, File file2) {
			boolean file1IsDir = file1.isDirectory();
			boolean file2IsDir = file2.isDirectory();
			// Directory-first placement is the same in every comparator, whichever direction is
			// requested.
			if (file1IsDir && (!file2IsDir)) {
				return -1;
			} else if ((!file1IsDir) && file2IsDir) {
				return 1;
			} else{
				// getPath compares the whole path, so within one folder this amounts to comparing
				// names.
				String str1 = file1.getPath();
				String str2 = file2.getPath();
				return str2.compareToIgnoreCase(str1);
			}
			
		}
	}



	class NameUpComparator implements Comparator<File> {
		public int compare(File file1, File file2) {
			boolean file1IsDir = file1.isDirectory();
			boolean file2IsDir = file2.isDirectory();
			if (file1IsDir && (!file2IsDir)) {
				return -1;
			} else if ((!file1IsDir) && file2IsDir) {
				return 1;
			} else {
				String str1 = file1.getPath();
				String str2 = file2.getPath();
				return str1.compareToIgnoreCase(str2);
			}
		}
	}
	
	/**
	 * Newest first. result starts at -1 and changes only when file1 is not newer: with times 100
	 * and 200, file1 is older, gives 1 and sorts after.
	 */
	class TimeDownComparator implements Comparator<File>{ 
		public int compare(File file1, File file2){ 
			int result = -1; 
			try { 
				boolean file1IsDir = file1.isDirectory();
				boolean file2IsDir = file2.isDirectory();
				if (file1IsDir && (!file2IsDir)) {
					return -1;
				} else if ((!file1IsDir) && file2IsDir) {
					return 1;
				} else{
				if(file1.lastModified() < file2.lastModified()) 
					result = 1; 
				else if(file1.lastModified() == file2.lastModified()) 
					result = 0; 
				}
			} catch(Exception e) { 
				e.printStackTrace(); 
				result = 0; 
			} 
			return result; 
		} 
	}

	/**
	 * Oldest first: with times 100 and 200, neither branch matches, so result stays -1 and the
	 * older file1 sorts first.
	 */
	class TimeUpComparator implements Comparator<File>{ 
		public int compare(File file1, File file2){ 
			int result = -1; 
			try { 
				boolean file1IsDir = file1.isDirectory();
				boolean file2IsDir = file2.isDirectory();
				if (file1IsDir && (!file2IsDir)) {
					return -1;
				} else if ((!file1IsDir) && file2IsDir) {
					return 1;
				} else{
					// The second test is reached only when file1 is not later, so it holds only
					// for equal times and gives 0.
					if(file1.lastModified() > file2.lastModified()) 
						result = 1; 
					else if(file1.lastModified() >= file2.lastModified()) 
						result = 0; 					
				}
			} catch(Exception e) { 
				e.printStackTrace(); 
				result = 0; 
			} 
			return result; 
		} 
	}

	/**
	 * Ascending by extension. Two directories fall back to File.compareTo, which is path order,
	 * and stays the same in both directions.
	 */
	class TypeUpComparator implements Comparator<File>{ 
		public int compare(File file1,File file2){ 
			int result = -1; 
			
			boolean file1IsDir = file1.isDirectory();
			boolean file2IsDir = file2.isDirectory();
			if (file1IsDir && (!file2IsDir)) {
				return -1;
			} else if ((!file1IsDir) && file2IsDir) {
				return 1;
			} else{
				if (file1IsDir)
					return file1.compareTo(file2);
				// With extensions "txt" and "pdf", "txt".compareTo("pdf") is positive, so the pdf
				// file sorts first.
				String str1 = FileManager.getExtension(file1.getName());
				String str2 = FileManager.getExtension(file2.getName());
				// A file with no extension sorts before any file that has one; if both lack one
				// they compare as equal.
				if( str1 == null){ 
					result = (str2 == null) ? 0 : -1; 
				} else if(str2 == null){ 
					result = 1; 
				} else{ 

					result = str1.compareTo(str2); 

				} 
			}
			
			return result; 
		} 
	}


	/**
	 * Descending by extension: str2.compareTo(str1) puts "txt" before "pdf". Files without an
	 * extension still sort before the others, as in the ascending order.
	 */
	class TypeDownComparator implements Comparator<File>{ 
		public int compare(File file1,File file2){ 
			int result = -1; 
			boolean file1IsDir = file1.isDirectory();
			boolean file2IsDir = file2.isDirectory();
			if (file1IsDir && (!file2IsDir)) {
				return -1;
			} else if ((!file1IsDir) && file2IsDir) {
				return 1;
			} else{
				if (file1IsDir)
					return file1.compareTo(file2);
				String str1 = FileManager.getExtension(file1.getName());
				String str2 = FileManager.getExtension(file2.getName());
				if( str1 == null){ 
					result = (str2 == null) ? 0 : -1; 
				} else if(str2 == null){ 
					result = 1; 
				} else{ 
					result = str2.compareTo(str1); 
				}
			} 
			return result; 
		} 
	}	
	
	
	
}
