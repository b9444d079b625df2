/*
 * Drives the installer program's main through its commands: installing the servlet and apps,
 * auto-start settings, SP settings, uninstalls and reboot. Every call goes through pli, which puts
 * the device, password and trust-store path in front of the command's own arguments. Several tests
 * install apps first because later commands act on apps already on the device. A successful run
 * ends with SUCCESS, and failures are printed as ERROR lines rather than thrown.
 */
package talmefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrinterLogicInstallerTest extends TestSupport {

	@BeforeEach
	void apps() throws IOException {
		// too-new.zip has the same product ID as app.zip but asks for CVM 99.0, so installing it
		// fails.
		app("pl/app.zip", "34104064", "xlet", "12.00.00");
		app("pl/servlet.zip", "34104065", "servlet", "12.00.00");
		app("pl/rxsp.zip", "33817044", "servlet", "12.00.00");
		app("pl/too-new.zip", "34104064", "xlet", "99.0");
		file("pl/device.acl", "ACL-SAMPLE-0001\n");
	}

	static String pli(String command, String... rest) {
		// The four fixed arguments come first, so a call with no rest gives exactly the four that
		// main requires.
		String[] args = new String[rest.length + 4];
		args[0] = command;
		args[1] = IP;
		args[2] = "secret";
		args[3] = "pl/cacerts";
		System.arraycopy(rest, 0, args, 4, rest.length);
		return capture(() -> PrinterLogicInstaller.main(args));
	}

	@Test
	void installRxsp() throws IOException {
		String first = pli("INSTALL_RXSP", "pl/rxsp.zip");
		assertTrue(first.contains("installing RXSP Servlet") && first.contains("RicohJavaDevice[127.0.0.1] observed connected over HTTP"), first);
		// A successful install ends the output with SUCCESS and writes the app's name into the
		// device state.
		assertTrue(first.endsWith("[PrinterLogicInstaller]SUCCESS\n") && deviceState(IP).contains("app.33817044.name"));
		// A second install of the same servlet is detected and reported instead of repeated.
		assertTrue(pli("INSTALL_RXSP", "pl/rxsp.zip").contains("RXSP Servlet is already installed"));
	}

	@Test
	void installApps() throws IOException {
		assertTrue(pli("INSTALL_APPS", "pl/app.zip", "pl/servlet.zip").endsWith("SUCCESS\n"));
		assertTrue(deviceState(IP).contains("app.34104064.name") && deviceState(IP).contains("app.34104065.name"));
		// device() copies with Files.copy, which fails if the target exists, so the file is
		// deleted first. The reset device has no apps.
		Files.delete(Path.of("devices", IP, "device.properties"));
		device(IP);
		String failed = pli("INSTALL_APPS", "pl/too-new.zip", "pl/servlet.zip");
		// Installation stops at the first failing app: servlet.zip is never reported after
		// too-new.zip fails.
		assertTrue(failed.contains("ERROR: RxopException: [127.0.0.1] 34104064 needs CVM 99.0") && !failed.contains("For 127.0.0.1 pl/servlet.zip"), failed);
	}

	@Test
	void installSettings() throws IOException {
		pli("INSTALL_APPS", "pl/app.zip", "pl/servlet.zip");
		assertTrue(pli("INSTALL_SETTINGS").contains("auto-start For 127.0.0.1 34104065"));
		assertTrue(deviceState(IP).contains("app.34104064.autoRun=true") && deviceState(IP).contains("app.34104065.autoRun=true"));
		// A second run prints no auto-start line, because both apps already have autoRun=true.
		assertFalse(pli("INSTALL_SETTINGS").contains("auto-start For"));
	}

	@Test
	void installSpSettings() throws IOException {
		// Without the RXSP servlet, SP settings are refused before any ACL is read.
		assertTrue(pli("INSTALL_SP_SETTINGS", "pl/device.acl").contains("ERROR Missing RXSP Servlet 33817044 Cannot set SP settings"));
		pli("INSTALL_RXSP", "pl/rxsp.zip");
		pli("INSTALL_APPS", "pl/app.zip", "pl/servlet.zip");
		String denied = pli("INSTALL_SP_SETTINGS", file("pl/other.acl", "ACL-OTHER\n").getPath());
		// The denied ACL leaves the counter type at 0.
		assertTrue(denied.contains("ERROR: RxopException: [127.0.0.1] Access denied") && deviceState(IP).contains("TYPE=0\n"), denied);
		// Removing the SP key makes the SP step fail. The app's priority then stays false, and
		// restoring the key lets the next run set both.
		Files.writeString(Path.of("devices", IP, "device.properties"), deviceState(IP).replace("sp.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE=0\n", ""));
		String missing = pli("INSTALL_SP_SETTINGS", "pl/device.acl");
		assertTrue(missing.contains("ERROR: SP: OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE -> ") && deviceState(IP).contains("app.34104064.priority=false"), missing);
		Files.writeString(Path.of("devices", IP, "device.properties"), deviceState(IP) + "sp.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE=0\n");
		assertTrue(pli("INSTALL_SP_SETTINGS", "pl/device.acl").endsWith("SUCCESS\n"));
		assertTrue(deviceState(IP).contains("sp.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE=1") && deviceState(IP).contains("app.34104064.priority=true"));
	}

	@Test
	void uninstallSpSettings() throws IOException {
		// Uninstalling SP settings installs the RXSP servlet when it is absent, then writes
		// counter type 0.
		String out = pli("UNINSTALL_SP_SETTINGS", "pl/rxsp.zip", "pl/device.acl");
		assertTrue(out.contains("installing RXSP Servlet") && out.endsWith("SUCCESS\n"), out);
		assertTrue(deviceState(IP).contains("sp.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE=0") && deviceState(IP).contains("app.33817044.name"));
	}

	@Test
	void uninstallAppsAndRxsp() throws IOException {
		pli("INSTALL_APPS", "pl/app.zip", "pl/servlet.zip");
		pli("INSTALL_RXSP", "pl/rxsp.zip");
		assertTrue(pli("UNINSTALL_APPS").endsWith("SUCCESS\n") && pli("UNINSTALL_RXSP").endsWith("SUCCESS\n"));
		assertFalse(deviceState(IP).contains("app."));
		String again = pli("UNINSTALL_APPS");
		// Uninstalling again reports an error for each app, with no line break between them, so
		// every app is tried.
		assertTrue(again.contains("ERROR: RxopException: [127.0.0.1] Application 34104064 is not installed.ERROR: RxopException: [127.0.0.1] Application 34104065"), again);
		assertTrue(pli("UNINSTALL_RXSP").contains("ERROR: RxopException: [127.0.0.1] Application 33817044 is not installed."));
	}

	@Test
	void reboot() throws IOException {
		pli("INSTALL_APPS", "pl/app.zip", "pl/servlet.zip");
		pli("INSTALL_SETTINGS");
		String out = pli("REBOOT");
		assertTrue(out.contains("observed rebooted") && out.contains("REBOOT DONE") && out.endsWith("SUCCESS\n"), out);
		assertTrue(deviceState(IP).contains("app.34104064.active=true"));
	}

	@Test
	void logFileAndArgumentChecks() throws IOException {
		// A fifth argument after REBOOT names a log file, which receives the same prefixed lines
		// as the console.
		pli("REBOOT", "pl/run.log");
		String log = Files.readString(Path.of("pl/run.log"));
		assertTrue(log.contains("[PrinterLogicInstaller]START REBOOT") && log.contains("observed rebooted") && log.endsWith("SUCCESS\n"), log);
		// Too few arguments are reported on the console rather than thrown.
		assertTrue(capture(() -> PrinterLogicInstaller.main(new String[] {"REBOOT", IP})).contains("Arguments are not correct, expecting at least 4 but only got:2"));
		// INSTALL_APPS needs both an app and a servlet, so six arguments in all.
		assertTrue(pli("INSTALL_APPS", "pl/app.zip").contains("Arguments are not correct need App & Servlet to add, expecting at least 6 but only got:5"));
		assertTrue(pli("NO_SUCH").contains("UNKNOWN Command NO_SUCH"));
	}
}
