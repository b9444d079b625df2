// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: an AP pack, a zip holding ap.properties (version,
 * devices).
 */
public class APZipPackage implements Comparable<APZipPackage> {
	private final Properties p;

	private APZipPackage(Properties p) {
		this.p = p;
	}

	/** The packs in a folder, or the one in a file. */
	public static APZipPackage[] Load(File f) throws APZipPackageException {
		Map<File, Properties> found = StandInDevice.descriptors(f, "ap.properties");
		if (!f.isDirectory() && found.isEmpty()) {
			throw new APZipPackageException(f + " is not an AP pack (no ap.properties).");
		}
		return found.values().stream().map(APZipPackage::new).toArray(APZipPackage[]::new);
	}

	public String getVersion() {
		return p.getProperty("version", "");
	}

	public ArrayList<String> getSupportedDevices() {
		return StandInDevice.devices(p);
	}

	@Override
	public int compareTo(APZipPackage o) {
		return StandInDevice.compareVersions(getVersion(), o.getVersion());
	}
}
