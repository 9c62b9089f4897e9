/* Stand-in for the jid3 library (not served by any registry): a file that takes an ID3v2 tag. */
package org.blinkenlights.jid3;

import java.io.File;

import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

public abstract class MediaFile {
	protected final File file;
	protected ID3V2_3_0Tag tag;

	protected MediaFile(File file) {
		this.file = file;
	}

	public void setID3Tag(ID3V2_3_0Tag tag) {
		this.tag = tag;
	}

	/** Writes the tag set by setID3Tag into the file. */
	public abstract void sync() throws ID3Exception;
}
