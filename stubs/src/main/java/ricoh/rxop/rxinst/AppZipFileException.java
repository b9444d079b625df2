// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

/**
 * Stand-in for the vendor device library: a file that could not be loaded as asked.
 */
public class AppZipFileException extends Exception {
	public AppZipFileException(String message) {
		super(message);
	}
}
