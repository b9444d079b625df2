// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: a CVM (SDK/J platform) pack, a zip holding
 * cvm.properties (version, packVersion, devices, prerequisite.CODE_...=value).
 */
public class CvmZipPackage implements Comparable<CvmZipPackage> {
	private static boolean caching = false;
	private static final Map<String, CvmZipPackage[]> cache = new HashMap<String, CvmZipPackage[]>();

	private final File file;
	private final Properties p;

	private CvmZipPackage(File file, Properties p) {
		this.file = file;
		this.p = p;
	}

	/** With caching on, each file or folder is read once per run and its packs reused. */
	public static void enableCaching(boolean on) {
		caching = on;
	}

	/** The packs in a folder, or the one in a file. */
	public static synchronized CvmZipPackage[] Load(File f) throws CvmZipPackageException {
		CvmZipPackage[] packs = caching ? cache.get(f.getAbsolutePath()) : null;
		if (packs != null) {
			RicohJavaDevice.log("CVM packs of " + f + " reused from cache");
			return packs.clone();
		}
		Map<File, Properties> found = StandInDevice.descriptors(f, "cvm.properties");
		if (!f.isDirectory() && found.isEmpty()) {
			throw new CvmZipPackageException(f + " is not a CVM pack (no cvm.properties).");
		}
		packs = found.entrySet().stream().map(e -> new CvmZipPackage(e.getKey(), e.getValue())).toArray(CvmZipPackage[]::new);
		RicohJavaDevice.log("CVM packs of " + f + " read: " + packs.length);
		if (caching) {
			cache.put(f.getAbsolutePath(), packs.clone());
		}
		return packs;
	}

	public File getFile() {
		return file;
	}

	public String getVersion() {
		return p.getProperty("version", "");
	}

	public String getPackVersion() {
		return p.getProperty("packVersion", "");
	}

	public Hashtable<String, String> getPrerequisites() {
		return StandInDevice.group(p, "prerequisite.");
	}

	public ArrayList<String> getSupportedDevices() {
		return StandInDevice.devices(p);
	}

	@Override
	public int compareTo(CvmZipPackage o) {
		return StandInDevice.compareVersions(getVersion(), o.getVersion());
	}
}
