package talmefen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;

import ricoh.rxop.rxconf.Configurator;
import ricoh.rxop.rxfw.RicohFwDevice;
import ricoh.rxop.rxinst.CvmZipPackage;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxsp.SPManager;

/**
 * The tests' shared helper: a clean working directory (surefire runs in target/test-work) with the
 * sample device at 127.0.0.1, zips made from descriptor texts, and the programs run with stdout
 * and stderr captured.
 */
abstract class TestSupport {
	static final String IP = "127.0.0.1";

	@BeforeEach
	void cleanWorkingDirectory() throws IOException {
		// resources is removed too, so trust-store tests start without cacerts.
		for (String dir : new String[] {"repository", "resources", "devices", "files"}) {
			if (new File(dir).exists()) {
				try (Stream<Path> paths = Files.walk(Path.of(dir))) {
					// Reverse order deletes children before their directories, because File.delete
					// does nothing on a non-empty directory.
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		// Only repository and files are recreated; devices is recreated by device(IP).
		new File("repository").mkdirs();
		new File("files").mkdirs();
		device(IP);
		// These settings outlive a single run of main, so they are reset here before each test.
		RicohJavaDevice.setUseHttps(false);
		RicohJavaDevice.setCertlessHttps(false);
		RicohJavaDevice.setAllowHttpFallBack(true);
		RicohJavaDevice.setUseLogging(false);
		Configurator.setUseSSL(false);
		SPManager.setUseHttps(false);
		CvmZipPackage.enableCaching(false);
		System.clearProperty("javax.net.ssl.trustStore");
		RicohFwDevice.setProtocol(1);
	}

	/** A device copied from the sample, at ip. */
	static void device(String ip) throws IOException {
		new File("devices", ip).mkdirs();
		// The sample directory comes from the sample.device system property. Files.copy fails if
		// the target exists, so a device is reset by deleting its file first.
		Files.copy(Path.of(System.getProperty("sample.device"), "device.properties"), Path.of("devices", ip, "device.properties"));
	}

	static String deviceState(String ip) throws IOException {
		return Files.readString(Path.of("devices", ip, "device.properties"));
	}

	static File zip(String path, String entry, String text) throws IOException {
		File f = new File(path);
		// The absolute path gives a non-null parent even for a bare name such as list.txt.
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(f.toPath()))) {
			// Each zip holds a single entry, written as UTF-8.
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	static File app(String path, String pid, String type, String cvm) throws IOException {
		// Every app gets version 1.0, vendor Acme and autoRun=true; only the ID, type and required
		// CVM vary.
		return zip(path, "app.properties", "productId=" + pid + "\nname=App " + pid + "\ntype=" + type
				+ "\nversion=1.0\nvendor=Acme\nautoRun=true\ncvmVersion=" + cvm + "\ninstallDestination=sdcard\nworkDir=/w\n");
	}

	static File file(String path, String text) throws IOException {
		File f = new File(path);
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** TalmeFen.main with the sample device's password, stdout and stderr returned. */
	static String run(String... args) {
		// The password goes after all other arguments, so a test that needs a different password
		// calls main directly.
		String[] withPassword = Stream.concat(Stream.of(args), Stream.of("--password-device", "secret")).toArray(String[]::new);
		return capture(() -> TalmeFen.main(withPassword));
	}

	static String capture(Runnable r) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// stderr goes into the same buffer, so messages from both streams keep their order.
		System.setErr(System.out);
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// TalmeFen.main has no log file, so each line comes twice, once behind "Error logging": keep one
		return buffer.toString().replaceAll("(?s)\\[TalmeFen\\]Error logging [^\n]*? message (\\[TalmeFen\\].*?\n)\\1", "$1");
	}
}
