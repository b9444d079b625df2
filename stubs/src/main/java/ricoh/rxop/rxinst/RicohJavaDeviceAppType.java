// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

/**
 * Stand-in for the vendor device library: the kind of an SDK/J application.
 */
public enum RicohJavaDeviceAppType {
	SERVLET,
	XLET
}
