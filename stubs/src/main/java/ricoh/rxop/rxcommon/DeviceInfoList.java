// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxcommon;

import java.io.File;
import java.util.Properties;

/**
 * Stand-in for the vendor device library: the device-support list, read from
 * repository/devices.properties ("CODE.dom=name", "CODE.exp=name") each time it is asked for.
 */
public class DeviceInfoList {
	public static final File FILE = new File("repository", "devices.properties");
	private final Properties names;

	private DeviceInfoList(Properties names) {
		this.names = names;
	}

	public static DeviceInfoList getInstance() {
		return new DeviceInfoList(StandInDevice.readProperties(FILE));
	}

	public DeviceInfo getDeviceInfoByDeviceCode(String code) {
		return new DeviceInfo(names.getProperty(code + ".dom", ""), names.getProperty(code + ".exp", ""));
	}
}
