// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

import java.util.Hashtable;

/**
 * Stand-in for the vendor device library: an application installed on the device, as its
 * app.PID.* keys hold it.
 */
public class RicohJavaDeviceApp {
	private final String productID;
	private final Hashtable<String, String> a;

	RicohJavaDeviceApp(String productID, Hashtable<String, String> a) {
		this.productID = productID;
		this.a = a;
	}

	public String getProductID() {
		return productID;
	}

	public String getName() {
		return a.getOrDefault("name", "");
	}

	String getType() {
		return a.getOrDefault("type", "");
	}

	public RicohJavaDeviceAppPriority getPriority() {
		return "true".equals(a.get("priority")) ? RicohJavaDeviceAppPriority.ENABLE : RicohJavaDeviceAppPriority.DISABLE;
	}

	public boolean isAutoRun() {
		return "true".equals(a.get("autoRun"));
	}

	public boolean isActive() {
		return "true".equals(a.get("active"));
	}

	public void print(StringBuffer sb) {
		sb.append("---- Application ----\n");
		sb.append("product ID: " + productID + "\n");
		sb.append("name: " + getName() + "\n");
		sb.append("type: " + getType() + "\n");
		sb.append("version: " + a.getOrDefault("version", "") + "\n");
		sb.append("active: " + isActive() + "\n");
	}

	public void detailPrint(StringBuffer sb) {
		print(sb);
		sb.append("vendor: " + a.getOrDefault("vendor", "") + "\n");
		sb.append("auto-run: " + isAutoRun() + "\n");
		sb.append("priority: " + getPriority() + "\n");
		sb.append("cvm-version: " + a.getOrDefault("cvmVersion", "") + "\n");
		sb.append("install-dest: " + a.getOrDefault("installDestination", "") + "\n");
		sb.append("work-dir: " + a.getOrDefault("workDir", "") + "\n");
	}
}
