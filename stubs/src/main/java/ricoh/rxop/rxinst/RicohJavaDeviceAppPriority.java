package ricoh.rxop.rxinst;

/**
 * Stand-in for the vendor device library: whether an application has priority.
 */
public enum RicohJavaDeviceAppPriority {
	ENABLE,
	DISABLE
}
