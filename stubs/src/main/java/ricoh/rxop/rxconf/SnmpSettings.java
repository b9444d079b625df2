// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.util.Hashtable;
import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;

/**
 * Stand-in for the vendor device library: the device's SNMP settings, its keys snmp.*.
 */
public class SnmpSettings {
	private final Configurator c;

	SnmpSettings(Configurator c) {
		this.c = c;
	}

	public Hashtable<String, String> current() throws RxopException {
		return c.current("snmp.");
	}

	/** The device's communities, group snmp-community. */
	public Hashtable<String, String> communities() throws RxopException {
		return c.current("snmp-community.");
	}

	public void apply(Properties props, Hashtable<String, String> communities) throws RxopException {
		c.apply("snmp.", props, communities);
	}
}
