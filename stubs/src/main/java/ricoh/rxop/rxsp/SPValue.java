// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxsp;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the value of one SP as the device gave it, or the
 * reason it did not.
 */
public class SPValue {
	private final String ip;
	private final ServiceProgram sp;
	private ByteArray value;
	private final Exception exception;

	SPValue(String ip, ServiceProgram sp, ByteArray value, Exception exception) {
		this.ip = ip;
		this.sp = sp;
		this.value = value;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public ServiceProgram getServiceProgram() {
		return sp;
	}

	public Exception getException() {
		return exception;
	}

	/** The raw bytes in hex. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("0x");
		for (byte b : value.bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	public String toDisplayString() {
		return sp.decode(value);
	}

	/** Refuses a value that does not fit the SP's kind. */
	public void setValue(String text) throws RxopException {
		ByteArray bytes = sp.encode(text);
		if (bytes == null) {
			throw new RxopException(ip, "Value " + text + " does not fit " + sp.getName() + " (" + sp.getKind() + ").");
		}
		value = bytes;
	}

	public ByteArray getByteArray() {
		return value;
	}
}
