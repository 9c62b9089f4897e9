/* Stand-in for the jid3 library (not served by any registry): the error its tag calls throw. */
package org.blinkenlights.jid3;

public class ID3Exception extends Exception {
	public ID3Exception(String message) {
		super(message);
	}

	public ID3Exception(Throwable cause) {
		super(cause);
	}
}
