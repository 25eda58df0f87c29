package ish.oncourse.common;

import java.io.Serializable;

/**
 * The bytes of a finished export, sent back to the client.
 */
public class ExportResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] result;

	public ExportResult(byte[] result) {
		this.result = result;
	}

	public byte[] getResult() {
		return result;
	}
}
