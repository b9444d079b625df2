// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxconf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: the configuration service of one stand-in device
 * (StandInDevice). Each settings group reads and writes its own keys of the device state; files
 * go to and from the device's files/ folder.
 */
public class Configurator extends Observable {
	private static boolean useLogging = false;
	private static boolean useSSL = false;

	private final StandInDevice d;

	private Configurator(StandInDevice d) {
		this.d = d;
	}

	public static Configurator create(String ip, String user, String password) throws RxopException {
		return new Configurator(new StandInDevice(ip).checkPassword("password.device", password));
	}

	public static void setUseLogging(boolean on) {
		useLogging = on;
	}

	public static void setUseSSL(boolean on) {
		useSSL = on;
	}

	public String getMachine() {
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
		return d.request(what, useLogging, useSSL, this::say);
	}

	private void save(Properties s, String done) {
		d.save(s);
		say(done);
	}

	Hashtable<String, String> current(String prefix) throws RxopException {
		return StandInDevice.group(state("get " + prefix), prefix);
	}

	/** Writes the settings the device holds under prefix; communities, when given, replace the group snmp-community. */
	void apply(String prefix, Map<?, ?> props, Map<?, ?> communities) throws RxopException {
		Properties s = state("set " + prefix + " " + props);
		String unknown = StandInDevice.putKnown(s, prefix, props);
		if (unknown != null) {
			throw new RxopException(d.ip, "Unknown setting " + prefix + unknown + ".");
		}
		if (communities != null) {
			s.keySet().removeIf(k -> k.toString().startsWith("snmp-community."));
			communities.forEach((k, v) -> s.setProperty("snmp-community." + k, v.toString()));
		}
		save(s, prefix + " settings applied");
	}

	public AdminAccountSettings getAdminAccountSettings() {
		return new AdminAccountSettings(this);
	}

	public AdminAuthSettings getAdminAuthSettings() {
		return new AdminAuthSettings(this);
	}

	public DateTimeSettings getDateTimeSettings() {
		return new DateTimeSettings(this);
	}

	public InterfaceSettings getInterfaceSettings() {
		return new InterfaceSettings(this);
	}

	public IPv4Settings getIPv4Settings() {
		return new IPv4Settings(this);
	}

	public SnmpSettings getSnmpSettings() {
		return new SnmpSettings(this);
	}

	public StatusSettings getStatusSettings() {
		return new StatusSettings(this);
	}

	public Hashtable<String, String> getAPSettings() throws RxopException {
		return current("ap.");
	}

	public void setAPSettings(Properties props) throws RxopException {
		apply("ap.", props, null);
	}

	public Hashtable<String, String> getConfiguration(String id) throws RxopException {
		return current("conf." + id + ".");
	}

	public void setConfiguration(String id, Properties props) throws RxopException {
		Properties s = state("set configuration " + id);
		props.forEach((k, v) -> s.setProperty("conf." + id + "." + k, v.toString()));
		save(s, "configuration " + id + " set");
	}

	/** Copies the device file files/PREFIX+NAME to out, and closes it. */
	public void readFile(String prefix, String name, OutputStream out) throws RxopException, IOException {
		state("read file " + prefix + name);
		File file = d.file(prefix + name);
		try (out) {
			if (!file.isFile()) {
				throw new RxopException(d.ip, "The device holds no file " + prefix + name + ".");
			}
			Files.copy(file.toPath(), out);
		}
		say("read " + prefix + name + " (" + file.length() + " bytes)");
	}

	/** Stores the file as files/PREFIX+NAME; the prefix sdcard-delete deletes sdcard-NAME. */
	public void writeFile(String prefix, String name, File file) throws RxopException, IOException {
		state("write file " + prefix + name);
		if ("sdcard-delete".equals(prefix)) {
			if (!d.file("sdcard-" + name).delete()) {
				throw new RxopException(d.ip, "The device holds no file sdcard-" + name + ".");
			}
			say("deleted sdcard-" + name);
			return;
		}
		File target = d.file(prefix + name);
		target.getParentFile().mkdirs();
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		say("wrote " + prefix + name + " (" + target.length() + " bytes)");
	}

	/** The WebBrowserNX settings the device holds, with their values. */
	public String getWebBrowserNxSettingsSpecifications() throws RxopException {
		StringBuilder sb = new StringBuilder();
		new TreeMap<String, String>(current("wbnx.setting.")).forEach((k, v) -> sb.append(k + ": " + v + "\n"));
		return sb.toString();
	}

	/** The keys a WebBrowserNX shortcut holds, and the device's shortcuts. */
	public String getWebBrowserNxShortcutSpecifications() throws RxopException {
		Properties s = state("get WebBrowserNX shortcut specifications");
		StringBuilder sb = new StringBuilder("keys: " + s.getProperty("wbnx.shortcut-keys", "") + "\n");
		new TreeMap<String, String>(StandInDevice.group(s, "wbnx.shortcut.")).forEach((k, v) -> sb.append("shortcut " + k + ": " + v + "\n"));
		return sb.toString();
	}

	public void setWebBrowserNxSettings(Properties props) throws RxopException {
		apply("wbnx.setting.", props, null);
	}

	/** Adds the shortcut named by key "name"; every key must be one that the specifications list. */
	public void addWebBrowserNxShortcut(Properties props) throws RxopException {
		Properties s = state("add WebBrowserNX shortcut " + props);
		String name = props.getProperty("name");
		for (Object key : props.keySet()) {
			if (!Arrays.asList(s.getProperty("wbnx.shortcut-keys", "").split(",")).contains(key) || name == null) {
				throw new RxopException(d.ip, "Shortcut key " + key + " is not in the specifications, or no name is given.");
			}
		}
		props.forEach((k, v) -> s.setProperty("wbnx.shortcut." + name + "." + k, v.toString()));
		save(s, "shortcut " + name + " added");
	}

	public void removeWebBrowserNxShortcut(Properties props) throws RxopException {
		Properties s = state("remove WebBrowserNX shortcut " + props);
		String prefix = "wbnx.shortcut." + props.getProperty("name") + ".";
		if (!s.keySet().removeIf(k -> k.toString().startsWith(prefix))) {
			throw new RxopException(d.ip, "The device holds no shortcut " + props.getProperty("name") + ".");
		}
		save(s, "shortcut " + props.getProperty("name") + " removed");
	}
}
