/*
 * Covers configuration commands: app configuration and files, CAC configuration, the
 * authentication message, grouped device settings, AP services and web-browser settings and
 * shortcuts. Most tests write with a set, put or add command from a local file, read back with a
 * get command, and compare. Settings go in as key=value lines and come back as key:value lines.
 * Checks done by the code itself throw IllegalArgumentException from main, while refusals from the
 * device are printed.
 */
package talmefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RxconfTest extends TestSupport {

	@Test
	void appConfiguration() throws IOException {
		// get-conf is called twice because the assertion checks each key on its own and so does
		// not depend on key order.
		run("set-conf", IP, "34104064", file("app.conf", "color=blue\nsize=3\n").getPath());
		assertTrue(run("get-conf", IP, "34104064").contains("size=3") && run("get-conf", IP, "34104064").contains("color=blue"));
		run("write-conf-file", IP, "34104064", file("in/settings.xml", "<a>1</a>\n").getPath());
		run("read-conf-file", IP, "34104064", "files/settings.xml");
		// The file written to the device and the one read back into files/ must match byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(Path.of("in/settings.xml")), Files.readAllBytes(Path.of("files/settings.xml")));
	}

	@Test
	void cacConfiguration() throws IOException {
		run("put-cac-conf", IP, file("in/va.conf", "server=ca\n").getPath());
		run("get-cac-conf", IP);
		// get-cac-conf stores what it reads under resources/cac-config/<ip>/va.conf.
		assertEquals("server=ca\n", Files.readString(Path.of("resources/cac-config/127.0.0.1/va.conf")));
	}

	@Test
	void authMessage() throws IOException {
		run("put-auth-msg", IP, file("in/disp_msg1.txt", "Welcome\n").getPath());
		run("get-auth-msg", IP);
		// get-auth-msg stores the message under resources/auth-msg/<ip>/.
		assertEquals("Welcome\n", Files.readString(Path.of("resources/auth-msg/127.0.0.1/disp_msg1.txt")));
		assertTrue(run("delete-auth-msg", IP).contains("msg: deleted sdcard-disp_msg1.txt"));
		// After the delete, get-auth-msg prints the device's refusal instead of writing a file.
		assertTrue(run("get-auth-msg", IP).contains("RxopException: [127.0.0.1] The device holds no file sdcard-disp_msg1.txt."));
	}

	@Test
	void settingsOut() throws IOException {
		// Each pair gives the group name, used both in get-<group>-settings and as the output file
		// name, and a line the sample device holds for it.
		String[][] groups = {{"admin", "name:admin"}, {"admin-auth", "admin-authentication:on"}, {"date-time", "time-zone:UTC"},
				{"interface", "ethernet-speed:auto"}, {"ipv4", "dhcp:true"}, {"snmp", "v1v2:enable"}, {"status", "system:ready"}};
		for (String[] g : groups) {
			run("get-" + g[0] + "-settings", IP, g[0] + ".txt");
			assertTrue(Files.readString(Path.of(g[0] + ".txt")).contains(g[1] + "\n"), g[0]);
		}
	}

	@Test
	void settingsIn() throws IOException {
		run("set-admin-auth-settings", IP, file("aa.txt", "admin-authentication=off\n").getPath());
		run("set-ipv4-settings", IP, file("ip.txt", "dhcp=false\naddress=127.0.0.5\n").getPath());
		run("set-snmp-settings", IP, file("snmp.txt", "v3=enable\n").getPath());
		run("get-admin-auth-settings", IP, "aa.txt");
		run("get-ipv4-settings", IP, "ip.txt");
		run("get-snmp-settings", IP, "snmp.txt");
		assertTrue(Files.readString(Path.of("aa.txt")).contains("admin-authentication:off"));
		assertTrue(Files.readString(Path.of("ip.txt")).contains("address:127.0.0.5") && Files.readString(Path.of("ip.txt")).contains("dhcp:false"));
		assertTrue(Files.readString(Path.of("snmp.txt")).contains("v3:enable") && deviceState(IP).contains("snmp-community.public=read-only"));
		// An unknown key is refused with a message that names the group, here ipv4.bogus.
		assertTrue(run("set-ipv4-settings", IP, file("bad.txt", "bogus=1\n").getPath()).contains("Unknown setting ipv4.bogus."));
	}

	@Test
	void apSettings() {
		run("set-ap", IP, "both");
		// "both" enables pcscd and panel-service, while "pcscd" alone leaves panel-service
		// disabled.
		assertTrue(run("get-ap", IP).contains("pcscd=enable, panel-service=enable"));
		run("set-ap", IP, "pcscd");
		assertTrue(run("get-ap", IP).contains("pcscd=enable, panel-service=disable"));
	}

	@Test
	void webBrowserNx() throws IOException {
		assertTrue(run("get-wbnx-shortcut-specs", IP).contains("Shortcut Specifications\nkeys: name,url,title\n"));
		run("set-wbnx-settings", IP, file("wb.txt", "homepage=http://intra/\n").getPath());
		assertTrue(run("get-wbnx-settings-specs", IP).contains("Settings Specifications\nhomepage: http://intra/\njavascript: enable\n"));
		file("sc.txt", "name=Intra\nurl=http://intra/\n");
		run("add-wbnx-shortcut", IP, "sc.txt");
		assertTrue(run("get-wbnx-shortcut-specs", IP).contains("shortcut Intra.url: http://intra/"));
		assertTrue(run("remove-wbnx-shortcut", IP, "sc.txt").contains("msg: shortcut Intra removed"));
		// Removing the same shortcut twice reports on the second run that the device holds no such
		// shortcut.
		assertTrue(run("remove-wbnx-shortcut", IP, "sc.txt").contains("The device holds no shortcut Intra."));
		// color is not among the shortcut keys name, url and title, so the shortcut is refused.
		assertTrue(run("add-wbnx-shortcut", IP, file("bad.txt", "name=X\ncolor=red\n").getPath()).contains("not in the specifications"));
	}

	@Test
	void refusalsOfTheCodesOwnChecks() throws IOException {
		// An empty conf file is refused with the same message as a missing one.
		file("in/empty.conf", "");
		file("in/message.txt", "hi");
		String[][] calls = {{"set-conf", IP, "1", "in/empty.conf"}, {"set-conf", IP, "1", "in/missing.conf"},
				{"put-auth-msg", IP, "in/message.txt"}, {"set-ap", IP, "some"}};
		// The file's name, not its contents, is what makes put-auth-msg refuse message.txt.
		String[] messages = {"Missing CONF_FILE.", "Missing CONF_FILE.", "AUTH_MSG_FILE must be named disp_msg1.txt.", "Unrecognized argument for sAP command."};
		for (int i = 0; i < calls.length; i++) {
			String[] call = calls[i];
			assertEquals(messages[i], assertThrows(IllegalArgumentException.class, () -> TalmeFen.main(call)).getMessage());
		}
	}
}
