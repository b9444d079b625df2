// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxfw;

/**
 * Stand-in for the vendor device library: one firmware module installed on the device.
 */
public class RicohDeviceFirmware {
	private final String partNumber;
	private final String name;
	private final String version;

	RicohDeviceFirmware(String partNumber, String name, String version) {
		this.partNumber = partNumber;
		this.name = name;
		this.version = version;
	}

	public void print(StringBuffer sb) {
		sb.append("---- Firmware ----\n");
		sb.append("part number: " + partNumber + "\n");
		sb.append("name: " + name + "\n");
		sb.append("version: " + version + "\n");
	}
}
