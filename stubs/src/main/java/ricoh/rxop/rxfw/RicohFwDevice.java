// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxfw;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: the firmware service of one stand-in device
 * (StandInDevice), its modules kept as fw.PART.name and fw.PART.version.
 */
public class RicohFwDevice extends java.util.Observable {
	private static final String[] PROTOCOLS = {"", "http", "ftp", "sftp"};
	private static boolean useLogging = false;
	private static int protocol = 1;

	private final StandInDevice d;

	private RicohFwDevice(StandInDevice d) {
		this.d = d;
	}

	public static RicohFwDevice CreateDevice(String ip, String password) throws RxopException {
		return new RicohFwDevice(new StandInDevice(ip).checkPassword("password.device", password));
	}

	public static void setUseLogging(boolean on) {
		useLogging = on;
	}

	/** 1 http, 2 ftp, 3 sftp. */
	public static void setProtocol(int code) {
		protocol = code;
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

	private Properties state(String what) throws RxopException {
		say(what + " over " + PROTOCOLS[protocol]);
		return d.request(what, useLogging, false, this::say);
	}

	public RicohDeviceFirmware[] getFirmwareInfo() throws RxopException {
		Properties s = state("reading firmware list");
		ArrayList<RicohDeviceFirmware> list = new ArrayList<RicohDeviceFirmware>();
		for (String key : new TreeSet<String>(s.stringPropertyNames())) {
			if (key.startsWith("fw.") && key.endsWith(".version")) {
				String part = key.substring(3, key.length() - 8);
				list.add(new RicohDeviceFirmware(part, s.getProperty("fw." + part + ".name", ""), s.getProperty(key)));
			}
		}
		return list.toArray(new RicohDeviceFirmware[0]);
	}

	public void updateFirmware(FirmwareFile fw) throws RxopException, FirmwareDeviceException {
		Properties s = state("sending firmware " + fw.getPartNumber() + " " + fw.getVersion());
		if (!fw.getDevices().contains(s.getProperty("device.code"))) {
			throw new FirmwareDeviceException("Firmware " + fw.getPartNumber() + " does not support device " + s.getProperty("device.code") + " at " + d.ip + ".");
		}
		s.setProperty("fw." + fw.getPartNumber() + ".name", fw.getName());
		s.setProperty("fw." + fw.getPartNumber() + ".version", fw.getVersion());
		d.save(s);
		say("firmware " + fw.getPartNumber() + " updated to " + fw.getVersion());
	}
}
