// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxfw;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Stand-in for the vendor device library: a firmware file, a zip holding fw.properties
 * (partNumber, name, version, devices).
 */
public class FirmwareFile {
	private final File file;
	private final Properties p;

	private FirmwareFile(File file, Properties p) {
		this.file = file;
		this.p = p;
	}

	/** The firmware files in a folder, or the one in a file. */
	public static FirmwareFile[] Load(File f) throws FirmwareFileException {
		Map<File, Properties> found = StandInDevice.descriptors(f, "fw.properties");
		if (!f.isDirectory() && found.isEmpty()) {
			throw new FirmwareFileException(f + " is not a firmware file (no fw.properties).");
		}
		return found.entrySet().stream().map(e -> new FirmwareFile(e.getKey(), e.getValue())).toArray(FirmwareFile[]::new);
	}

	public String getPartNumber() {
		return p.getProperty("partNumber", "");
	}

	String getName() {
		return p.getProperty("name", "");
	}

	String getVersion() {
		return p.getProperty("version", "");
	}

	ArrayList<String> getDevices() {
		return StandInDevice.devices(p);
	}

	@Override
	public String toString() {
		return getPartNumber() + " " + getName() + " " + getVersion() + " (" + file.getName() + ", devices " + p.getProperty("devices", "") + ")";
	}
}
