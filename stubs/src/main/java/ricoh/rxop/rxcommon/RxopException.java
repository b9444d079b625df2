// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxcommon;

/**
 * Stand-in for the vendor device library: a refused device request, with the device address.
 */
public class RxopException extends Exception {
	private final String ip;

	public RxopException(String ip, String message) {
		super(message);
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}
}
