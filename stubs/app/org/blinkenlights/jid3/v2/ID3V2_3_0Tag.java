/*
 * Stand-in for the jid3 library (not served by any registry): an ID3v2.3.0 tag, built on
 * mp3agic's, with the setters DownloadManager calls. The genre is kept as free text.
 */
package org.blinkenlights.jid3.v2;

import org.blinkenlights.jid3.ID3Exception;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v23Tag;

public class ID3V2_3_0Tag extends ID3v23Tag {

	public void setGenre(String genre) {
		clearFrameSet(ID_GENRE);
		// A text frame's data is its encoding byte followed by the text.
		EncodedText text = new EncodedText(genre);
		byte[] bytes = text.toBytes(true, false);
		byte[] data = new byte[bytes.length + 1];
		data[0] = text.getTextEncoding();
		System.arraycopy(bytes, 0, data, 1, bytes.length);
		addFrame(createFrame(ID_GENRE, data), true);
	}

	public void setTrackNumber(int trackNumber) throws ID3Exception {
		setTrack(String.valueOf(trackNumber));
	}
}
