// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.DeviceInfo;
import ricoh.rxop.rxcommon.DeviceInfoList;
import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: the SDK/J platform of one stand-in device
 * (StandInDevice). Every call reads the device state, every change writes it back, and each step
 * is told to the observers.
 */
public class RicohJavaDevice extends Observable {
	private static boolean useLogging = false;
	private static boolean useHttps = false;

	private final StandInDevice d;
	private boolean allowLock = false;

	private RicohJavaDevice(StandInDevice d) {
		this.d = d;
	}

	/** The remote password is checked when one is given; the device password always. */
	public static RicohJavaDevice CreateDevice(String ip, String remotePwd, String devicePwd, Object proxy, Object port) throws RxopException {
		StandInDevice d = new StandInDevice(ip);
		if (remotePwd != null) {
			d.checkPassword("password.remote", remotePwd);
		}
		return new RicohJavaDevice(d.checkPassword("password.device", devicePwd));
	}

	public static String getVersion() {
		return "stand-in 1.0";
	}

	/** Replaces repository/devices.properties with the vendor's list (system property rxop.support). */
	public static void updateDeviceSupport() throws IOException {
		DeviceInfoList.FILE.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("rxop.support", "stubs/devices.properties")), DeviceInfoList.FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
		log("device support list updated: " + DeviceInfoList.FILE);
	}

	public static void setUseLogging(boolean on) {
		useLogging = on;
	}

	public static void setAllowHttpFallBack(boolean on) {
		StandInDevice.fallBack = on;
	}

	public static void setUseHttps(boolean on) {
		useHttps = on;
	}

	public static void setCertlessHttps(boolean on) {
		StandInDevice.certless = on;
	}

	static void log(String message) {
		if (useLogging) {
			StandInDevice.log(Level.DEBUG, message);
		}
	}

	public String getIP() {
		return d.ip;
	}

	@Override
	public String toString() {
		return "RicohJavaDevice[" + d.ip + "]";
	}

	public void setLogLevel(Level level) {
		d.setLevel(level);
	}

	public void setAllowDeviceLock(boolean on) {
		allowLock = on;
	}

	private void say(String message) {
		setChanged();
		notifyObservers(message);
	}

	private Properties state(String what) throws RxopException {
		return d.request(what, useLogging, useHttps || StandInDevice.certless, this::say);
	}

	private String get(String key) throws RxopException {
		return state("get " + key).getProperty(key, "");
	}

	/** Starts a change: locks the device where allowed and says what is done. */
	private Properties begin(String what) throws RxopException {
		Properties s = state(what);
		if (allowLock) {
			say("device locked");
		}
		say(what);
		return s;
	}

	/** Ends a change: writes the state back, says so and unlocks. */
	private void end(Properties s, String done) {
		d.save(s);
		say(done);
		if (allowLock) {
			say("device unlocked");
		}
	}

	/** Ends a refused change, kept as the device's last failed command for cancel. */
	private RxopException fail(Properties s, String what, String why) {
		s.setProperty("failed", what + ": " + why);
		d.save(s);
		if (allowLock) {
			say("device unlocked");
		}
		return new RxopException(d.ip, why);
	}

	private void installed(Properties s, String pid, String what) throws RxopException {
		if (!s.containsKey("app." + pid + ".name")) {
			throw fail(s, what + " " + pid, "Application " + pid + " is not installed.");
		}
	}

	private void supported(Properties s, ArrayList<String> devices, String what) throws RxopException {
		if (!devices.contains(s.getProperty("device.code"))) {
			throw fail(s, what, "The pack does not support device " + s.getProperty("device.code") + ".");
		}
	}

	public ArrayList<RicohJavaDeviceAppActivationResult> activate(File license) throws RxopException {
		state("activate " + license.getName());
		ArrayList<RicohJavaDeviceAppActivationResult> results = new ArrayList<RicohJavaDeviceAppActivationResult>();
		results.add(new RicohJavaDeviceAppActivationResult(license.getName(), false, "Activation refused",
				"The licence server refused license file " + license.getName() + "."));
		throw new RxopDebugException(d.ip, "Activation refused by the licence server.", results);
	}

	public void deactivate(String pid) throws RxopException {
		Properties s = begin("deactivating " + pid);
		installed(s, pid, "deactivate");
		throw fail(s, "deactivate " + pid, "The licence server refused to deactivate " + pid + ".");
	}

	private void setAppField(String pid, String field, boolean on) throws RxopException {
		Properties s = begin("setting " + field + " of " + pid + " to " + on);
		installed(s, pid, field);
		s.setProperty("app." + pid + "." + field, String.valueOf(on));
		end(s, pid + " " + field + ": " + on);
	}

	public void setApplicationAutoStart(String pid, boolean on) throws RxopException {
		setAppField(pid, "autoRun", on);
	}

	public void setApplicationPriority(String pid, boolean on) throws RxopException {
		setAppField(pid, "priority", on);
	}

	public void startApplication(String pid) throws RxopException {
		setAppField(pid, "active", true);
	}

	public void stopApplication(String pid) throws RxopException {
		setAppField(pid, "active", false);
	}

	public void cancel() throws RxopException {
		Properties s = begin("cancel failed command");
		Object failed = s.remove("failed");
		end(s, failed == null ? "no failed command to cancel" : "cancelled: " + failed);
	}

	public RicohJavaDeviceApp[] getAppInfo() throws RxopException {
		return getAppInfo(null);
	}

	public RicohJavaDeviceApp[] getAppInfo(RicohJavaDeviceAppType type) throws RxopException {
		Properties s = state("get applications");
		TreeSet<String> pids = new TreeSet<String>();
		for (String key : s.stringPropertyNames()) {
			if (key.startsWith("app.") && key.endsWith(".name")) {
				pids.add(key.substring(4, key.length() - 5));
			}
		}
		ArrayList<RicohJavaDeviceApp> apps = new ArrayList<RicohJavaDeviceApp>();
		for (String pid : pids) {
			RicohJavaDeviceApp app = new RicohJavaDeviceApp(pid, StandInDevice.group(s, "app." + pid + "."));
			if (type == null || type.name().equalsIgnoreCase(app.getType())) {
				apps.add(app);
			}
		}
		return apps.toArray(new RicohJavaDeviceApp[0]);
	}

	/** Writes the app's description and keeps its zip as the device's stored copy. */
	private void putApp(Properties s, AppZipFile azf, String what) throws RxopException {
		String pid = azf.getProductID();
		if (StandInDevice.compareVersions(azf.getCvmVersion(), s.getProperty("cvm.version", "")) > 0) {
			throw fail(s, what + " " + pid, pid + " needs CVM " + azf.getCvmVersion() + "; the device has " + s.getProperty("cvm.version") + ".");
		}
		String p = "app." + pid + ".";
		s.setProperty(p + "name", azf.getName());
		s.setProperty(p + "type", azf.getType());
		s.setProperty(p + "version", azf.getVersion());
		s.setProperty(p + "vendor", azf.getVendor());
		s.setProperty(p + "cvmVersion", azf.getCvmVersion());
		s.setProperty(p + "installDestination", azf.getInstallDestination());
		s.setProperty(p + "workDir", azf.getWorkDir());
		try {
			stored(pid).getParentFile().mkdirs();
			Files.copy(azf.getFile().toPath(), stored(pid).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw fail(s, what + " " + pid, e.toString());
		}
	}

	private File stored(String pid) {
		return new File(new File(d.dir, "dist"), pid + ".zip");
	}

	public void install(AppZipFile azf, boolean allowReboot) throws RxopException {
		String pid = azf.getProductID();
		Properties s = begin("installing " + pid + " (" + azf.getName() + " " + azf.getVersion() + ")");
		if (Boolean.parseBoolean(s.getProperty("app." + pid + ".active"))) {
			throw fail(s, "install " + pid, "Application " + pid + " is running.");
		}
		putApp(s, azf, "install");
		for (String field : new String[] {"active", "autoRun", "priority"}) {
			s.setProperty("app." + pid + "." + field, "false");
		}
		end(s, "installed " + pid);
		if (allowReboot) {
			reboot();
		}
	}

	public void update(AppZipFile azf, boolean allowReboot) throws RxopException {
		String pid = azf.getProductID();
		Properties s = begin("updating " + pid + " to " + azf.getVersion());
		installed(s, pid, "update");
		putApp(s, azf, "update");
		end(s, "updated " + pid);
		if (allowReboot) {
			reboot();
		}
	}

	public void uninstall(String pid, boolean force) throws RxopException {
		Properties s = begin("uninstalling " + pid);
		installed(s, pid, "uninstall");
		s.keySet().removeIf(k -> k.toString().startsWith("app." + pid + "."));
		if (force) {
			stored(pid).delete();
		}
		end(s, "uninstalled " + pid + (force ? "; stored copy removed" : ""));
	}

	/** Starts the autoRun apps and stops the others. */
	public void reboot() throws RxopException {
		Properties s = begin("rebooting");
		for (RicohJavaDeviceApp app : getAppInfo()) {
			s.setProperty("app." + app.getProductID() + ".active", String.valueOf(app.isAutoRun()));
		}
		end(s, "rebooted");
	}

	public CvmZipPackage[] getSupportedCvmZipPackages(CvmZipPackage[] czps) throws RxopException {
		String code = get("device.code");
		return Arrays.stream(czps).filter(c -> c.getSupportedDevices().contains(code)).toArray(CvmZipPackage[]::new);
	}

	public void updateCVM(CvmZipPackage pack, boolean save) throws RxopException {
		Properties s = begin("updating CVM to " + pack.getVersion());
		supported(s, pack.getSupportedDevices(), "update-cvm " + pack.getVersion());
		if (StandInDevice.compareVersions(pack.getVersion(), s.getProperty("cvm.version", "")) <= 0) {
			throw fail(s, "update-cvm " + pack.getVersion(), "CVM " + pack.getVersion() + " is not newer than " + s.getProperty("cvm.version") + ".");
		}
		putCVM(s, pack, save);
	}

	public void overwriteCVM(CvmZipPackage pack, boolean save) throws RxopException {
		putCVM(begin("overwriting CVM with " + pack.getVersion()), pack, save);
	}

	private void putCVM(Properties s, CvmZipPackage pack, boolean save) {
		s.setProperty("cvm.version", pack.getVersion());
		if (!save) {
			s.setProperty("memory.heap", s.getProperty("memory.heap.default"));
			s.setProperty("memory.stack", s.getProperty("memory.stack.default"));
		}
		end(s, "CVM " + pack.getVersion() + " installed; memory settings " + (save ? "kept" : "reset to defaults"));
	}

	public void installAP(APZipPackage pack, boolean pcscd) throws RxopException {
		Properties s = begin("installing AP " + pack.getVersion());
		supported(s, pack.getSupportedDevices(), "install-ap " + pack.getVersion());
		s.setProperty("ap.version", pack.getVersion());
		s.setProperty("ap.panel-service", "enable");
		s.setProperty("ap.pcscd", pcscd ? "enable" : "disable");
		end(s, "AP " + pack.getVersion() + " installed; pcscd " + s.getProperty("ap.pcscd"));
	}

	public void uninstallAP() throws RxopException {
		Properties s = begin("uninstalling AP");
		if (s.getProperty("ap.version", "").isEmpty()) {
			throw fail(s, "uninstall-ap", "No AP is installed.");
		}
		s.setProperty("ap.version", "");
		s.setProperty("ap.panel-service", "disable");
		s.setProperty("ap.pcscd", "disable");
		end(s, "AP uninstalled");
	}

	public void changePassword(String password) throws RxopException {
		Properties s = begin("changing the device password");
		s.setProperty("password.device", password);
		end(s, "device password changed");
	}

	public void updateWebServiceSettings(boolean http, boolean https) throws RxopException {
		Properties s = begin("web service HTTP " + http + ", HTTPS " + https);
		s.setProperty("web.http", String.valueOf(http));
		s.setProperty("web.https", String.valueOf(https));
		end(s, "web settings updated");
	}

	public Hashtable<String, String> getExtendedFeatureFunctions() throws RxopException {
		return StandInDevice.group(state("get extended feature functions"), "eff.");
	}

	public void setExtendedFeatureFunctions(Properties props) throws RxopException {
		Properties s = begin("setting extended feature functions " + props);
		String unknown = StandInDevice.putKnown(s, "eff.", props);
		if (unknown != null) {
			throw fail(s, "set-extended-feature-functions", "Unknown extended feature function: " + unknown + ".");
		}
		end(s, "extended feature functions set");
	}

	public void updateMemorySettings(String heap, String stack) throws RxopException {
		Properties s = begin("memory settings: heap " + heap + " MB, stack " + stack + " Kb");
		for (String[] v : new String[][] {{"memory.heap", heap}, {"memory.stack", stack}}) {
			int min = Integer.parseInt(s.getProperty(v[0] + ".min"));
			int max = Integer.parseInt(s.getProperty(v[0] + ".max"));
			if (!v[1].matches("\\d{1,9}") || Integer.parseInt(v[1]) < min || Integer.parseInt(v[1]) > max) {
				throw fail(s, "set-memory", v[0] + " " + v[1] + " is outside " + min + ".." + max + ".");
			}
		}
		s.setProperty("memory.heap", heap);
		s.setProperty("memory.stack", stack);
		end(s, "memory settings updated");
	}

	public String getDeviceCode() throws RxopException {
		return get("device.code");
	}

	public String getPnp() throws RxopException {
		return get("device.pnp");
	}

	private DeviceInfo info() throws RxopException {
		return DeviceInfoList.getInstance().getDeviceInfoByDeviceCode(getDeviceCode());
	}

	public String getEXPDeviceName() throws RxopException {
		return info().getNamesEXP();
	}

	public String getDOMDeviceName() throws RxopException {
		return info().getNamesDOM();
	}

	public String getDeviceType() throws RxopException {
		return get("device.type");
	}

	public String getArchType() throws RxopException {
		return get("device.arch");
	}

	public String getPanelType() throws RxopException {
		return get("device.panel");
	}

	public String getCVMversion() throws RxopException {
		return get("cvm.version");
	}

	public String getCVMCustomCode() throws RxopException {
		return get("cvm.customCode");
	}

	public String getSerialNumber() throws RxopException {
		return get("device.serial");
	}

	public String getDestination() throws RxopException {
		return get("device.destination");
	}

	public String getLanguage() throws RxopException {
		return get("device.language");
	}

	public String getLocation() throws RxopException {
		return get("device.location");
	}

	public String getWebServiceHttp() throws RxopException {
		return get("web.http");
	}

	public String getWebServiceHttps() throws RxopException {
		return get("web.https");
	}

	public String getHeapSizeSet() throws RxopException {
		return get("memory.heap");
	}

	public String getHeapSizeMax() throws RxopException {
		return get("memory.heap.max");
	}

	public String getHeapSizeMin() throws RxopException {
		return get("memory.heap.min");
	}

	public String getHeapSizeDefault() throws RxopException {
		return get("memory.heap.default");
	}

	public String getStackSizeSet() throws RxopException {
		return get("memory.stack");
	}

	public String getStackSizeMax() throws RxopException {
		return get("memory.stack.max");
	}

	public String getStackSizeMin() throws RxopException {
		return get("memory.stack.min");
	}

	public String getStackSizeDefault() throws RxopException {
		return get("memory.stack.default");
	}

	/** The set heap, in bytes. */
	public long getHeapSizeTotal() throws RxopException {
		return Long.parseLong(getHeapSizeSet()) * 1048576;
	}

	/** The heap less what the device's apps use (memory.heap.used, bytes). */
	public long getHeapSizeFree() throws RxopException {
		return getHeapSizeTotal() - Long.parseLong(get("memory.heap.used"));
	}

	public long getVmSizeTotal() throws RxopException {
		return Long.parseLong(get("memory.vm.total"));
	}

	/** The VM memory less the heap. */
	public long getVmSizeFree() throws RxopException {
		return getVmSizeTotal() - getHeapSizeTotal();
	}
}
