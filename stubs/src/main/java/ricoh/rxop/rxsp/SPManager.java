// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxsp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: the SP service of one stand-in device (StandInDevice),
 * its values kept as sp.NAME and its access control list as sp-acl.
 */
public class SPManager extends Observable {
	private static boolean useLogging = false;
	private static boolean useHttps = false;

	private final StandInDevice d;

	private SPManager(StandInDevice d) {
		this.d = d;
	}

	public static SPManager create(String ip) throws RxopException {
		return new SPManager(new StandInDevice(ip));
	}

	public static void setUseHttps(boolean on) {
		useHttps = on;
	}

	public static void setUseLogging(boolean on) {
		useLogging = on;
	}

	public String getIP() {
		return d.ip;
	}

	public void setLogLevel(Level level) {
		d.setLevel(level);
	}

	private void say(String message) {
		setChanged();
		notifyObservers(message);
	}

	/** Refuses the whole request when the ACL is not the device's. */
	private void checkAcl(Properties s, String acl) throws RxopException {
		if (acl == null || !acl.equals(s.getProperty("sp-acl"))) {
			throw new RxopException(d.ip, "Access denied: the ACL is not the device's.");
		}
	}

	public List<SPValue> getSPData(String acl, List<ServiceProgram> sps) throws RxopException {
		Properties s = d.request("get SP " + sps.size(), useLogging, useHttps, this::say);
		checkAcl(s, acl);
		List<SPValue> values = new ArrayList<SPValue>();
		for (ServiceProgram sp : sps) {
			String stored = s.getProperty("sp." + sp.getName());
			Exception e = stored == null ? new RxopException(d.ip, "The device holds no " + sp.getName() + ".") : null;
			values.add(new SPValue(d.ip, sp, e == null ? sp.encode(stored) : null, e));
		}
		say("read " + values.size() + " SP value(s)");
		return values;
	}

	public List<SPValue> setSPData(String acl, Hashtable<ServiceProgram, ByteArray> newValues) throws RxopException {
		Properties s = d.request("set SP " + newValues.size(), useLogging, useHttps, this::say);
		checkAcl(s, acl);
		List<SPValue> values = new ArrayList<SPValue>();
		for (Map.Entry<ServiceProgram, ByteArray> v : newValues.entrySet()) {
			s.setProperty("sp." + v.getKey().getName(), v.getKey().decode(v.getValue()));
			say(v.getKey().getName() + " set to " + v.getKey().decode(v.getValue()));
			values.add(new SPValue(d.ip, v.getKey(), v.getValue(), null));
		}
		d.save(s);
		return values;
	}
}
