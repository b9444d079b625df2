// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.util.Hashtable;
import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the device's Admin Auth settings, its keys adminauth.*.
 */
public class AdminAuthSettings {
	private final Configurator c;

	AdminAuthSettings(Configurator c) {
		this.c = c;
	}

	public Hashtable<String, String> current() throws RxopException {
		return c.current("adminauth.");
	}

	public void apply(Properties props) throws RxopException {
		c.apply("adminauth.", props, null);
	}
}
