/*
 * Reads a book file's embedded metadata. PdgParserEx decides the format, the matching parser loads
 * the file and yields an XML string, and metaDataHandler turns the SAX events into a Book. Each
 * call builds fresh parsers, so calls share nothing.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.other.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.zenrolio.reader.util.metaDataHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the metadata of a book file, as com.zenrolio.bookshelf.PdzReader does for the import
 * screen: the pdg parser tells the type (1 pdg, else pdz), that parser opens the book and its
 * metadata XML is read into a Book.
 */
public class PdzReader {

	/** The book's metadata, or null when none could be read. */
	public Book getMetaData(String path) {
		PdgParserEx pdgParser = new PdgParserEx();
		String metaData;
		if (pdgParser.getBookType(path) == 1) {
			pdgParser.getCert(path, "0", null);
			metaData = pdgParser.getMetaData();
		} else {
			pdzParser parser = new pdzParser();
			parser.getCert(path, "0", null);
			metaData = parser.getMetaData();
		}
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// External general entities are switched off, so entity references in the metadata are
			// not fetched from outside the string.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			metaDataHandler dh = new metaDataHandler();
			xr.setContentHandler(dh);
			xr.parse(new InputSource(new ByteArrayInputStream(metaData.getBytes("UTF-8"))));
			return dh.getBookMetaData();
		} catch (Exception e) {
			return null;
		}
	}
}
