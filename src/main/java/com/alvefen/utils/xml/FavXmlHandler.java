/*
 * Builds Mp3Info objects during a SAX parse, one per mp3 element, filling id, name, duration,
 * size, logo and path from the text of child elements. Results are appended to the list given to
 * the constructor, or to a new one made at startDocument when none was given. An entry is kept
 * only if it ends with a non-empty path.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.Mp3Info;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import utils.FileUtil;

public class FavXmlHandler extends DefaultHandler {

	private static final String MP3 = "mp3";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DURATION = "duration";
	private static final String SIZE = "size";
	private static final String LOGO = "logo";
	private static final String PATH = "path";

	private Mp3Info each;
	private String currentTag;
	// the text of the current element so far, as the parser may deliver it in pieces
	private StringBuilder text = new StringBuilder();
	private ArrayList<Mp3Info> mp3List;

	public FavXmlHandler(ArrayList<Mp3Info> mp3List) {
		this.mp3List = mp3List;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (mp3List == null)
			mp3List = new ArrayList<Mp3Info>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matches on localName, which SAX fills only when the parser does namespace processing.
		this.currentTag = localName;
		text.setLength(0);
		if (currentTag.equals(MP3)) {
			each = new Mp3Info();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(MP3)) {
			String path = each.getPath();
			if (path != null && !path.equals("")) {
				mp3List.add(each);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Sets the field from all text gathered since the element started, so a later piece
		// rewrites it with the longer value.
		String chars = text.append(ch, start, length).toString();
		chars = chars.trim();
		if (chars.length() == 0) {
			return;
		}
		if (currentTag.equals(ID)) {
			each.setId(chars);
		} else if (currentTag.equals(NAME)) {
			each.setName(chars);
		} else if (currentTag.equals(DURATION)) {
			each.setDuration(chars);
		} else if (currentTag.equals(SIZE)) {
			each.setSize(chars);
		} else if (currentTag.equals(LOGO)) {
			each.setLogo(chars);
		} else if (currentTag.equals(PATH)) {
			// The path is stored only when FileUtil.isFileExist accepts it, so an entry whose file
			// check fails has no path and is dropped in endElement.
			if (FileUtil.isFileExist(chars)) {
				each.setPath(chars);
			}
		}
	}

}
