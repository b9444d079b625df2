/*
 * Runs the firmware and service-program commands of TalmeFen.main against the sample device, then
 * checks the captured console text and the device's properties file. Each test starts from the
 * files made here and the clean directory that TestSupport prepares. State written by one command,
 * such as a firmware version or an SP value, is seen only by later commands in the same test.
 */
package talmefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FirmwareAndSpTest extends TestSupport {

	@BeforeEach
	void files() throws IOException {
		// fw-a lists the sample device's code 1F2A and fw-b lists only 2C10, so the update test
		// can show both an accepted and a refused firmware. device.acl is accepted by the device
		// and other.acl is refused.
		zip("repository/fw-a.zip", "fw.properties", "partNumber=D0A1234\nname=System\nversion=1.05\ndevices=1F2A\n");
		zip("repository/fw-b.zip", "fw.properties", "partNumber=D0A9999\nname=Fax\nversion=3.00\ndevices=2C10\n");
		file("device.acl", "ACL-SAMPLE-0001\nignored\n");
		file("other.acl", "ACL-OTHER\n");
	}

	@Test
	void deviceFirmware() {
		String list = run("get-fw", IP);
		// Before any update the device reports 1.02 for D0A1234, while the repository zip holds
		// 1.05.
		assertTrue(list.contains("Fw List [127.0.0.1]\n---- Firmware ----\npart number: D0A1234\nname: System\nversion: 1.02\n"), list);
		assertTrue(list.contains("reading firmware list over http"));
		assertTrue(run("get-fw", IP, "sftp").contains("reading firmware list over sftp"));
	}

	@Test
	void firmwareUpdate() throws IOException {
		// The next get-fw must show 1.05, so the update sent over ftp is kept in
		// device.properties.
		assertTrue(run("update-fw", IP, "D0A1234", "ftp").contains("sending firmware D0A1234 1.05 over ftp"));
		assertTrue(run("get-fw", IP).contains("part number: D0A1234\nname: System\nversion: 1.05\n"));
		assertTrue(run("update-fw", IP, "D0A0000").contains("talmeFen -- Firmware D0A0000 not found."));
		// fw-b lists only device 2C10, so the update is refused and no fw.D0A9999 key may reach
		// the device state.
		assertTrue(run("update-fw", IP, "D0A9999").contains("FirmwareDeviceException: Firmware D0A9999 does not support device 1F2A"));
		assertFalse(deviceState(IP).contains("fw.D0A9999"));
	}

	@Test
	void servicePrograms() throws IOException {
		assertTrue(run("get-sp", IP, "device.acl", "COPY_AUTO_RESET_TIMER").contains("SP[0]: COPY_AUTO_RESET_TIMER -> 0x003C:60\n"));
		run("set-sp", IP, "device.acl", "FUNCTION_PRIORITY", "7");
		assertTrue(run("get-sp", IP, "device.acl", "FUNCTION_PRIORITY").contains("SP[0]: FUNCTION_PRIORITY -> 0x07:7\n"));
		assertTrue(run("get-sp", IP, "other.acl", "FUNCTION_PRIORITY").contains("RxopException: [127.0.0.1] Access denied: the ACL is not the device's."));
		assertTrue(run("set-sp", IP, "other.acl", "FUNCTION_PRIORITY", "1").contains("RxopException: [127.0.0.1] Access denied"));
		// 256 is one past the uint8 range 0..255, so it is refused, while 7 fits.
		assertTrue(run("set-sp", IP, "device.acl", "FUNCTION_PRIORITY", "256").contains("RxopException: [127.0.0.1] Value 256 does not fit FUNCTION_PRIORITY (uint8)."));
		assertTrue(run("get-sp", IP, "device.acl", "DEVICE_CONTACT_NAME").contains("The device holds no DEVICE_CONTACT_NAME."));
		// An unknown SP name is not printed as an error; it escapes main as
		// IllegalArgumentException.
		assertEquals("NOSUCH not recognized.", assertThrows(IllegalArgumentException.class,
				() -> TalmeFen.main(new String[] {"get-sp", IP, "device.acl", "NOSUCH"})).getMessage());
		assertTrue(deviceState(IP).contains("sp.FUNCTION_PRIORITY=7"));
	}

	@Test
	void trustStoreForSpCommands() throws IOException {
		// Until resources/cacerts exists, SP commands warn that HTTPS is unsupported. Once the
		// file is written, the same command loads it.
		assertTrue(run("get-sp", IP, "device.acl", "FUNCTION_PRIORITY").contains("No trust store loaded. HTTPS not supported."));
		file("resources/cacerts", "store");
		String out = run("get-sp", IP, "device.acl", "FUNCTION_PRIORITY");
		assertTrue(out.contains("got cacerts from resources/cacerts\n[TalmeFen]talmeFen: trust store loaded. HTTPS supported."), out);
	}
}
