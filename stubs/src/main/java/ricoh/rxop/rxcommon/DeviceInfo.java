// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxcommon;

/**
 * Stand-in for the vendor device library: the domestic and export names of one device code; ""
 * where the device-support list has none.
 */
public class DeviceInfo {
	private final String namesDOM;
	private final String namesEXP;

	DeviceInfo(String namesDOM, String namesEXP) {
		this.namesDOM = namesDOM;
		this.namesEXP = namesEXP;
	}

	public String getNamesDOM() {
		return namesDOM;
	}

	public String getNamesEXP() {
		return namesEXP;
	}
}
