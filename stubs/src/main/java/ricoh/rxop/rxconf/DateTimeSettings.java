// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.util.Hashtable;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the device's Date and Time settings, its keys datetime.*.
 */
public class DateTimeSettings {
	private final Configurator c;

	DateTimeSettings(Configurator c) {
		this.c = c;
	}

	public Hashtable<String, String> current() throws RxopException {
		return c.current("datetime.");
	}
}
