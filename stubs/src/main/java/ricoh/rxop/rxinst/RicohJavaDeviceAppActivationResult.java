// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxinst;

/**
 * Stand-in for the vendor device library: one answer of the licence server.
 */
public class RicohJavaDeviceAppActivationResult {
	private final String id;
	private final boolean updated;
	private final String title;
	private final String summary;

	RicohJavaDeviceAppActivationResult(String id, boolean updated, String title, String summary) {
		this.id = id;
		this.updated = updated;
		this.title = title;
		this.summary = summary;
	}

	public String getId() {
		return id;
	}

	public boolean getUpdated() {
		return updated;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
}
