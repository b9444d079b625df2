/*
 * Covers commands that need no device: help and version text, and listings of apps, AP packs, CVM
 * packs, firmware and service programs, all read from files written before each test. Model names
 * come from repository/devices.properties, where a code can have both an exp and a dom name, so
 * one code can print two lines. Search strings narrow a listing; an argument that is a file path
 * loads only that file.
 */
package talmefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocalCommandsTest extends TestSupport {

	@BeforeEach
	void repository() throws IOException {
		// cvm-a's prerequisite names firmware for device 1F2A, and list-cvm prints it with both of
		// that device's model names.
		zip("repository/cvm-a.zip", "cvm.properties", "version=12.20.00\npackVersion=3\ndevices=1F2A,1F2B\nprerequisite.1F2A_fw=System 1.02\n");
		zip("repository/cvm-b.zip", "cvm.properties", "version=11.90.00\ndevices=2C10\n");
		zip("repository/ap.zip", "ap.properties", "version=2.1\ndevices=1F2A,2C10\n");
		zip("repository/fw-a.zip", "fw.properties", "partNumber=D0A1234\nname=System\nversion=1.05\ndevices=1F2A\n");
		zip("repository/fw-b.zip", "fw.properties", "partNumber=D0A9999\nname=Fax\nversion=3.00\ndevices=2C10\n");
		file("repository/devices.properties", "1F2A.exp=Office MFP 4000\n1F2A.dom=Office MFP 4000J\n2C10.exp=Office Printer 300\n");
	}

	@Test
	void helpAndVersion() {
		// An empty argument array prints the usage text rather than failing.
		String help = capture(() -> TalmeFen.main(new String[0]));
		assertTrue(help.contains("Usage: java -jar talmeFen.jar") && help.contains("rxsp - Local") && help.contains("--cvm-cache"));
		assertTrue(run("--help").contains("list-cvm-devices CVM_VERSION|CVM_FILE"));
		assertTrue(run("--version").contains("talmeFen ver. 3.5.3\nRXOP ver. stand-in"));
	}

	@Test
	void listApps() throws IOException {
		app("apps/b.zip", "222", "servlet", "11.0");
		app("apps/a.zip", "111", "xlet", "12.0");
		String one = run("list-apps", "apps/a.zip");
		assertTrue(one.contains("file-name: a.zip\nproduct ID: 111\nname: App 111\ntype: xlet"), one);
		String two = run("list-apps", "apps");
		// Given a directory, the listing indexes a.zip as [0], even though b.zip was written
		// first.
		assertTrue(two.contains("---- Application [0] ----\nfile-name: a.zip") && two.contains("---- Application [1] ----\nfile-name: b.zip"), two);
		file("not-an-app.txt", "plain text");
		// A plain text file yields no App List header.
		assertFalse(run("list-apps", "not-an-app.txt").contains("App List"));
	}

	@Test
	void listApAndApDevices() {
		assertTrue(run("list-ap").contains("AP Packs loaded for versions:\n[TalmeFen]2.1"));
		String devices = run("list-ap-devices", "2.1");
		assertTrue(devices.contains("Office MFP 4000\n[TalmeFen]Office MFP 4000J\n[TalmeFen]Office Printer 300"), devices);
		assertTrue(run("list-ap-devices", "9.9").contains("No RXOP AP Pack loaded"));
	}

	@Test
	void listCvm() {
		String all = run("list-cvm");
		// cvm-b's 11.90.00 is listed before cvm-a's 12.20.00, although cvm-a.zip sorts first by
		// file name.
		assertTrue(all.contains("---- CVM [0] ----\nfile-name: cvm-b.zip\nversion: 11.90.00\n---- CVM [1] ----\nfile-name: cvm-a.zip"), all);
		assertTrue(all.contains("pack version: 3\nprerequisite: Office MFP 4000/Office MFP 4000J: System 1.02"), all);
		// The search "12.2" keeps 12.20.00 and drops 11.90.00; "13" below matches nothing.
		String search = run("list-cvm", "12.2");
		assertTrue(search.contains("version: 12.20.00") && !search.contains("11.90.00"), search);
		assertTrue(run("list-cvm", "repository/cvm-b.zip").contains("RXOP CVM Pack loaded:\n---- CVM ----\nfile-name: cvm-b.zip"));
		assertTrue(run("list-cvm", "13").contains("No CVMs found matching search string."));
	}

	@Test
	void listCvmDevices() {
		String byVersion = run("list-cvm-devices", "12.20.00");
		assertTrue(byVersion.contains("Office MFP 4000\n[TalmeFen]Office MFP 4000J\n[TalmeFen]Duration"), byVersion);
		String byFile = run("list-cvm-devices", "repository/cvm-b.zip");
		assertTrue(byFile.contains("devices:\n[TalmeFen]Office Printer 300\n"), byFile);
	}

	@Test
	void listFw() {
		String all = run("list-fw");
		assertTrue(all.contains("Firmwares found: 2") && all.contains("fws[1]: D0A9999 Fax 3.00"), all);
		// The search "9999" keeps only part number D0A9999, which is then indexed as fws[0].
		String search = run("list-fw", "9999");
		assertTrue(search.contains("Firmwares found: 1\n[TalmeFen]fws[0]: D0A9999"), search);
		assertTrue(run("list-fw", "repository/fw-a.zip").contains("fw: D0A1234 System 1.05"));
	}

	@Test
	void listSp() {
		String all = run("list-sp");
		assertTrue(all.contains("FUNCTION_PRIORITY") && all.contains("OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE"), all);
		// The lower-case "copy" finds COPY_AUTO_RESET_TIMER, so the SP search does not depend on
		// letter case.
		String search = run("list-sp", "copy");
		assertTrue(search.contains("1 ServiceProgram found matching search string.\n[TalmeFen]sps[0]: COPY_AUTO_RESET_TIMER"), search);
		assertTrue(run("list-sp", "nothing").contains("No ServiceProgram found"));
	}

	@Test
	void unknownCommandAndTooFewParameters() {
		// An unknown command, a command with too few parameters and an unknown option all throw
		// IllegalArgumentException from main instead of printing a message.
		assertThrows(IllegalArgumentException.class, () -> TalmeFen.main(new String[] {"no-such-command"}));
		assertThrows(IllegalArgumentException.class, () -> TalmeFen.main(new String[] {"list-ap-devices"}));
		assertThrows(IllegalArgumentException.class, () -> TalmeFen.main(new String[] {"--no-such-option"}));
	}
}
