// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxcommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Stand-in for the vendor device library, not part of it: the stand-in device kept on disk, one
 * folder DEVICES/IP per address (DEVICES is system property rxop.devices, default "devices"),
 * holding device.properties and files/. It loads and saves that state for RicohJavaDevice,
 * Configurator, RicohFwDevice and SPManager, and reads the descriptors in app, pack and firmware
 * zips.
 */
public class StandInDevice {
	/** HTTPS without certificate checking; set through RicohJavaDevice.setCertlessHttps. */
	public static boolean certless = false;
	/** HTTP when the device's HTTPS web service is off; set through RicohJavaDevice.setAllowHttpFallBack. */
	public static boolean fallBack = true;

	public final String ip;
	public final File dir;
	private Level level = null;
	private boolean connected = false;

	/** Refuses an address with no device folder. */
	public StandInDevice(String ip) throws RxopException {
		this.ip = ip;
		this.dir = new File(System.getProperty("rxop.devices", "devices"), ip);
		if (!new File(dir, "device.properties").isFile()) {
			throw new RxopException(ip, "No device answers at " + ip + ".");
		}
	}

	/** Refuses a password (null counts as "") other than the one the device holds under key. */
	public StandInDevice checkPassword(String key, String password) throws RxopException {
		if (!load().getProperty(key, "").equals(password == null ? "" : password)) {
			throw new RxopException(ip, "Authentication failed: wrong " + key + ".");
		}
		return this;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public Properties load() {
		return readProperties(new File(dir, "device.properties"));
	}

	/**
	 * One request: logged through log4j when logging is on and a level is set. The first request
	 * connects over HTTPS or HTTP as the flags and the device's web service allow, and says which.
	 * Returns the device state as it is now.
	 */
	public Properties request(String what, boolean logging, boolean https, Consumer<String> say) throws RxopException {
		if (logging && level != null) {
			log(level, "[" + ip + "] request: " + what);
		}
		Properties state = load();
		if (!connected) {
			if (https && !certless && System.getProperty("javax.net.ssl.trustStore") == null) {
				throw new RxopException(ip, "HTTPS needs a trust store; none is loaded.");
			}
			if (https && !"true".equals(state.getProperty("web.https"))) {
				if (!fallBack) {
					throw new RxopException(ip, "The device's HTTPS web service is off and HTTP fall-back is not allowed.");
				}
				say.accept("HTTPS web service is off; falling back to HTTP.");
				https = false;
			}
			say.accept("connected over " + (https ? (certless ? "HTTPS (no certificate check)" : "HTTPS") : "HTTP"));
			connected = true;
		}
		return state;
	}

	/** Logs through log4j to the console. */
	public static synchronized void log(Level level, String message) {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			ConsoleAppender console = new ConsoleAppender();
			console.setLayout(new PatternLayout("%-5p %c - %m%n"));
			console.setFollow(true);
			console.activateOptions();
			Logger.getRootLogger().addAppender(console);
		}
		Logger.getLogger("ricoh.rxop").log(level, message);
	}

	/** Writes the state back, its keys in order. */
	public void save(Properties state) {
		Properties sorted = new Properties() {
			@Override
			public Set<Map.Entry<Object, Object>> entrySet() {
				return new TreeMap<Object, Object>(state).entrySet();
			}
		};
		try (OutputStream out = new FileOutputStream(new File(dir, "device.properties"))) {
			sorted.store(out, "stand-in device " + ip);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A device file, files/NAME. */
	public File file(String name) {
		return new File(new File(dir, "files"), name);
	}

	/** The keys of the state that start with prefix, the prefix taken off. */
	public static Hashtable<String, String> group(Properties state, String prefix) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.put(key.substring(prefix.length()), state.getProperty(key));
			}
		}
		return result;
	}

	/**
	 * Writes every value under prefix when the device holds each key already; else writes none
	 * and returns the first key it does not hold.
	 */
	public static String putKnown(Properties state, String prefix, Map<?, ?> values) {
		for (Object key : values.keySet()) {
			if (!state.containsKey(prefix + key)) {
				return key.toString();
			}
		}
		for (Map.Entry<?, ?> e : values.entrySet()) {
			state.setProperty(prefix + e.getKey(), e.getValue().toString().trim());
		}
		return null;
	}

	public static Properties readProperties(File file) {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return p;
	}

	/**
	 * The descriptor entry of each zip: of the file itself, or of every file in a folder, in name
	 * order. Files that are no zip or hold no such entry are left out.
	 */
	public static Map<File, Properties> descriptors(File f, String entry) {
		Map<File, Properties> result = new LinkedHashMap<File, Properties>();
		File[] files = f.isDirectory() ? f.listFiles(File::isFile) : (f.isFile() ? new File[] {f} : new File[0]);
		Arrays.sort(files);
		for (File file : files) {
			try (ZipFile zip = new ZipFile(file)) {
				ZipEntry e = zip.getEntry(entry);
				if (e != null) {
					Properties p = new Properties();
					p.load(zip.getInputStream(e));
					result.put(file, p);
				}
			} catch (IOException notAZip) {
				// not a zip: left out
			}
		}
		return result;
	}

	/** The device codes of a descriptor's comma list "devices". */
	public static ArrayList<String> devices(Properties descriptor) {
		ArrayList<String> codes = new ArrayList<String>();
		for (String code : descriptor.getProperty("devices", "").split(",")) {
			if (!code.trim().isEmpty()) {
				codes.add(code.trim());
			}
		}
		return codes;
	}

	/** Compares dotted versions number by number, then as text. */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			if (!x[i].isEmpty() && !y[i].isEmpty() && !x[i].equals(y[i])) {
				return Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
			}
		}
		return x.length != y.length ? Integer.compare(x.length, y.length) : a.compareTo(b);
	}
}
