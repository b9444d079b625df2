// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxfw;

/**
 * Stand-in for the vendor device library: a firmware file that could not be loaded.
 */
public class FirmwareFileException extends Exception {
	public FirmwareFileException(String message) {
		super(message);
	}
}
