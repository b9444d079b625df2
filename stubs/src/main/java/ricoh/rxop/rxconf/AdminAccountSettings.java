// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.util.Hashtable;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the device's Admin Account settings, its keys admin.*.
 */
public class AdminAccountSettings {
	private final Configurator c;

	AdminAccountSettings(Configurator c) {
		this.c = c;
	}

	public Hashtable<String, String> current() throws RxopException {
		return c.current("admin.");
	}
}
