// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.util.Hashtable;
import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the device's IPv4 settings, its keys ipv4.*.
 */
public class IPv4Settings {
	private final Configurator c;

	IPv4Settings(Configurator c) {
		this.c = c;
	}

	public Hashtable<String, String> current() throws RxopException {
		return c.current("ipv4.");
	}

	public void apply(Properties props) throws RxopException {
		c.apply("ipv4.", props, null);
	}
}
