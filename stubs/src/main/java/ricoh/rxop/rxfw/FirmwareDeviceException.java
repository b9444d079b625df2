// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxfw;

/**
 * Stand-in for the vendor device library: a firmware file that could not be applied to the device.
 */
public class FirmwareDeviceException extends Exception {
	public FirmwareDeviceException(String message) {
		super(message);
	}
}
