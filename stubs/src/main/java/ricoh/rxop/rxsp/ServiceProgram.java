// Stand-in for the vendor device library (see stubs/ in the README), not the vendor's code.
package ricoh.rxop.rxsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the vendor device library: a service program (SP) of the catalogue resource
 * serviceprograms.properties, NAME=kind, the kind uint8, uint16, uint32 or string.
 */
public class ServiceProgram {
	private final String name;
	private final String kind;

	private ServiceProgram(String name, String kind) {
		this.name = name;
		this.kind = kind;
	}

	/** Every SP of the catalogue, by name. */
	public static ArrayList<ServiceProgram> getAll() {
		Properties catalogue = new Properties();
		try (InputStream in = ServiceProgram.class.getResourceAsStream("serviceprograms.properties")) {
			catalogue.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ArrayList<ServiceProgram> all = new ArrayList<ServiceProgram>();
		for (String name : new TreeSet<String>(catalogue.stringPropertyNames())) {
			all.add(new ServiceProgram(name, catalogue.getProperty(name).trim()));
		}
		return all;
	}

	/** The SP of that name, or null. */
	public static ServiceProgram getServiceProgram(String name) {
		return getAll().stream().filter(sp -> sp.name.equals(name)).findFirst().orElse(null);
	}

	public String getName() {
		return name;
	}

	/** The bytes of a value of this SP's kind, or null when the value does not fit it. */
	ByteArray encode(String value) {
		if ("string".equals(kind)) {
			return new ByteArray(value.getBytes(StandardCharsets.UTF_8));
		}
		int size = Integer.parseInt(kind.substring(4)) / 8;
		if (!value.matches("\\d{1,10}") || new BigInteger(value).bitLength() > size * 8) {
			return null;
		}
		byte[] bytes = new byte[size];
		long v = Long.parseLong(value);
		for (int i = size - 1; i >= 0; i--, v >>= 8) {
			bytes[i] = (byte) v;
		}
		return new ByteArray(bytes);
	}

	String decode(ByteArray value) {
		return "string".equals(kind) ? new String(value.bytes, StandardCharsets.UTF_8) : new BigInteger(1, value.bytes).toString();
	}

	String getKind() {
		return kind;
	}
}
