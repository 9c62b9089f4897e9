/*
 * Stand-in for the jid3 library (not served by any registry): an MP3 file whose tag sync() writes
 * at the head of the file, handing the work on to mp3agic.
 */
package org.blinkenlights.jid3;

import java.io.File;

import com.mpatric.mp3agic.Mp3File;

public class MP3File extends MediaFile {
	public MP3File(File file) {
		super(file);
	}

	@Override
	public void sync() throws ID3Exception {
		File tagged = new File(file.getPath() + ".tag");
		try {
			Mp3File mp3 = new Mp3File(file);
			mp3.setId3v2Tag(tag);
			mp3.save(tagged.getPath());
		} catch (Exception e) {
			tagged.delete();
			throw new ID3Exception(e);
		}
		if (!tagged.renameTo(file)) throw new ID3Exception("Cannot replace " + file);
	}
}
