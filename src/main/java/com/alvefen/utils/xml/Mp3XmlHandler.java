/*
 * Copies the text of the id, name, duration and size elements into the Mp3Info passed in, without
 * creating one. A tag that repeats anywhere in the document overwrites its earlier value.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.Mp3Info;

/**
 * 歌曲描述: <mp3><id/><name/><duration/><size/></mp3>
 */
public class Mp3XmlHandler extends TextXmlHandler {

	private Mp3Info mp3Info;

	public Mp3XmlHandler(Mp3Info mp3Info) {
		this.mp3Info = mp3Info;
	}

	@Override
	protected void text(String tag, String text) {
		if (tag.equals("id")) {
			mp3Info.setId(text);
		} else if (tag.equals("name")) {
			mp3Info.setName(text);
		} else if (tag.equals("duration")) {
			mp3Info.setDuration(text);
		} else if (tag.equals("size")) {
			mp3Info.setSize(text);
		}
	}
}
