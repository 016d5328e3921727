/*
 * Reads a book's certificate and metadata through one of two parsers, chosen by the type code from
 * PdgParserEx.getBookType. checkBookCert must run first: it stores that code and asks the matching
 * parser for the certificate using the uniqueId set beforehand. getMetaData then takes an XML
 * string from the same parser and turns it into a Book via a SAX parse with metaDataHandler.
 */
package com.zenrolio.bookshelf;

import com.elnoren.other.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.zenrolio.reader.document.bookCert;
import com.zenrolio.reader.util.metaDataHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class PdzReader {
	private PdgParserEx pdgParser;
	private pdzParser pdzParser;
	private bookCert certData;
	private int bookType;
	private String uniqueId;
	
	public PdzReader() { 
		pdgParser = new PdgParserEx();
		pdzParser = new pdzParser();
	}

	public void setUniqueId(String tmpL)
	{
		uniqueId = tmpL;
	}
	
	/**
	 * Returns true in every case; type codes other than 1 or 2 request no certificate.
	 */
	public boolean checkBookCert(String filename)
	{
		bookType = pdgParser.getBookType(filename);
		if (bookType == 1){
			pdgParser.getCert(filename,"0",uniqueId);	
		}else if (bookType == 2){
			pdzParser.getCert(filename,"0",uniqueId);
		}
		return true;
	}
	
	
	public Book getMetaData()
	{
		Book book = null;
		String metaData = "";
		// Any code other than 1 reads from pdzParser, including 0 when checkBookCert has not run.
		if (bookType == 1)
			metaData = pdgParser.getMetaData();
		else{ 
			metaData = pdzParser.getMetaData();
		}
		
		// Any parse or configuration failure is swallowed, and the method then returns null.
		try {
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // keep external entities from being resolved where the parser allows it
	        try {
	        	// Failures to set these features are ignored, so a parser is still built where
	        	// they are not supported.
	        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	
	        SAXParser sp = spf.newSAXParser();
	       
	        XMLReader xr = sp.getXMLReader();
	        metaDataHandler dh = new metaDataHandler();
	        xr.setContentHandler(dh);
	        // getBytes uses the platform default charset to encode the XML text.
	        xr.parse(new InputSource(new ByteArrayInputStream(metaData.getBytes())));
	        @SuppressWarnings("unused")
			Book book2 = new Book();
	        Book tmpBook = dh.getBookMetaData();
	        // A null result from the handler leaves book null for the caller.
	        if (tmpBook != null) {
	        	book = tmpBook;
	        }
		} catch(Exception e) {			
		}		
		
		
		return book;
	}
}
