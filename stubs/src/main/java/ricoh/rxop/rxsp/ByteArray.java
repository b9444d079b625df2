// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxsp;

/**
 * Stand-in for the vendor device library: the raw bytes of an SP value.
 */
public class ByteArray {
	final byte[] bytes;

	ByteArray(byte[] bytes) {
		this.bytes = bytes;
	}
}
