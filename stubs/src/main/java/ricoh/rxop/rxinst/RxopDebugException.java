// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.util.ArrayList;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: a refusal that carries the licence server's answers.
 */
public class RxopDebugException extends RxopException {
	private final ArrayList<RicohJavaDeviceAppActivationResult> results;

	RxopDebugException(String ip, String message, ArrayList<RicohJavaDeviceAppActivationResult> results) {
		super(ip, message);
		this.results = results;
	}

	public ArrayList<RicohJavaDeviceAppActivationResult> getResults() {
		return results;
	}
}
