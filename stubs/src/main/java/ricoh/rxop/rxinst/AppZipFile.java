// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: an application zip, described by the app.properties
 * entry it holds.
 */
public class AppZipFile {
	private final File file;
	private final Properties p;

	private AppZipFile(File file, Properties p) {
		this.file = file;
		this.p = p;
	}

	/** The app in a zip, or every app zip in a folder in name order. */
	public static AppZipFile[] Load(File f) throws AppZipFileException {
		Map<File, Properties> found = StandInDevice.descriptors(f, "app.properties");
		if (!f.isDirectory() && found.isEmpty()) {
			throw new AppZipFileException(f + " is not an application zip (no app.properties).");
		}
		return found.entrySet().stream().map(e -> new AppZipFile(e.getKey(), e.getValue())).toArray(AppZipFile[]::new);
	}

	File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getProductID() {
		return p.getProperty("productId", "");
	}

	public String getName() {
		return p.getProperty("name", "");
	}

	public String getType() {
		return p.getProperty("type", "");
	}

	public String getVersion() {
		return p.getProperty("version", "");
	}

	public String getVendor() {
		return p.getProperty("vendor", "");
	}

	public boolean getAutoRun() {
		return Boolean.parseBoolean(p.getProperty("autoRun"));
	}

	public String getCvmVersion() {
		return p.getProperty("cvmVersion", "");
	}

	public String getInstallDestination() {
		return p.getProperty("installDestination", "");
	}

	public String getWorkDir() {
		return p.getProperty("workDir", "");
	}
}
