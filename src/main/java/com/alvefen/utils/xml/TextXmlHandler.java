/*
 * SAX base class that buffers the characters of each element and hands the trimmed text to text
 * when the element closes. Subclasses get start and end hooks around every element, so they can
 * track nesting. Because the buffer is cleared at every start and end, text that a parent has
 * around its children is dropped.
 */
package com.alvefen.utils.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取每个标签中的文本, 交给text处理; 与FavXmlHandler一样按localName读取
 */
public abstract class TextXmlHandler extends DefaultHandler {

	private String currentTag = "";
	private StringBuilder chars = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tags are matched by localName, which SAX fills in only when the parser is
		// namespace-aware.
		currentTag = localName;
		chars.setLength(0);
		start(localName);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String str = chars.toString().trim();
		// Example: for <a>x<b>y</b></a>, b gets y, but a is skipped because currentTag is still b
		// when a closes.
		if (localName.equals(currentTag) && str.length() > 0) {
			text(localName, str);
		}
		chars.setLength(0);
		end(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		chars.append(ch, start, length);
	}

	protected void start(String tag) {
	}

	protected void end(String tag) {
	}

	protected abstract void text(String tag, String text);
}
