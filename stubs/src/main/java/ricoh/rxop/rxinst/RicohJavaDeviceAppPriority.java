// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

/**
 * Stand-in for the vendor device library: whether an application has priority.
 */
public enum RicohJavaDeviceAppPriority {
	ENABLE,
	DISABLE
}
