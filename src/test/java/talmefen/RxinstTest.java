/*
 * Covers device information and settings, CVM and AP installs, the app life cycle, licence
 * activation and command-line options. Some options apply to several devices. The repository holds
 * CVM 12.20.00 for device code 1F2A and CVM 11.90.00 for 2C10 only. App a.zip is xlet 111 needing
 * CVM 12.00.00, and b.zip is servlet 222 needing 11.00.00. The sample device starts at CVM
 * 12.10.00 with a 64 MB heap. Each command's effect is checked through a later get command or
 * through device.properties.
 */
package talmefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RxinstTest extends TestSupport {

	@BeforeEach
	void repository() throws IOException {
		zip("repository/cvm-new.zip", "cvm.properties", "version=12.20.00\ndevices=1F2A\n");
		zip("repository/cvm-old.zip", "cvm.properties", "version=11.90.00\ndevices=2C10\n");
		zip("repository/ap.zip", "ap.properties", "version=2.1\ndevices=1F2A\n");
		app("apps/a.zip", "111", "xlet", "12.00.00");
		app("apps/b.zip", "222", "servlet", "11.00.00");
	}

	@Test
	void deviceInfo() throws IOException {
		file("repository/devices.properties", "1F2A.exp=Office MFP 4000\n");
		String device = run("get-device", IP);
		// The model line comes from the devices.properties written just above.
		assertTrue(device.contains("Device CODE [1F2A]\nModel(EXP): Office MFP 4000\n") && device.contains("CVM version: 12.10.00"), device);
		assertTrue(run("get-memory", IP).contains("Heap: 64 MB \nHeap(Max): 256 MB"));
		// Only 12.20.00 is offered, the one repository CVM that lists device 1F2A.
		assertTrue(run("get-cvms", IP).contains("Supported CVMs [127.0.0.1]\n12.20.00\n\n"));
		assertTrue(run("get-extended-feature-functions", IP).contains("usb-keyboard=disable"));
	}

	@Test
	void deviceSettings() throws IOException {
		// The heap must lie in 32..256 and the stack in 128..1024. A refused set leaves the heap
		// at 64, as the check below shows.
		assertTrue(run("set-memory", IP, "512", "256").contains("memory.heap 512 is outside 32..256."));
		assertTrue(run("set-memory", IP, "200", "5000").contains("memory.stack 5000 is outside 128..1024."));
		assertTrue(deviceState(IP).contains("memory.heap=64\n"));
		run("set-memory", IP, "128", "512");
		assertTrue(run("get-memory", IP).contains("Heap: 128 MB \n") && run("get-memory", IP).contains("Stack: 512 Kb"));
		run("update-web-settings", IP, "false", "true");
		assertTrue(run("get-device", IP).contains("Web Service Http: false\nWeb Service Https: true"));
		run("set-extended-feature-functions", IP, file("eff.txt", "usb-keyboard=enable\nremote-panel=https://h:8443/p?a=b\n").getPath());
		assertTrue(run("get-extended-feature-functions", IP).contains("usb-keyboard=enable"));
		// Values are stored escaped as properties text, so the colons and the equals sign of the
		// URL get backslashes.
		assertTrue(deviceState(IP).contains("eff.remote-panel=https\\://h\\:8443/p?a\\=b\n"), deviceState(IP));
		run("passwd", IP, "changed");
		// run always appends the old password "secret", which now fails, so the new password is
		// passed to main directly.
		assertTrue(run("get-device", IP).contains("Authentication failed"));
		assertTrue(capture(() -> TalmeFen.main(new String[] {"get-device", IP, "--password-device", "changed"})).contains("CODE [1F2A]"));
	}

	@Test
	void platform() throws IOException {
		run("set-memory", IP, "128", "512");
		// "save" keeps the 128 MB heap across the CVM update.
		run("update-cvm", IP, "12.20.00", "save");
		assertTrue(run("get-memory", IP).contains("Heap: 128 MB"));
		// The same version is refused, and 11.90.00 is refused because it lacks 1F2A. "overwrite"
		// installs it anyway and resets the heap to 64 MB.
		assertTrue(run("update-cvm", IP, "12.20.00").contains("is not newer than 12.20.00"));
		assertTrue(run("update-cvm", IP, "11.90.00").contains("does not support device 1F2A"));
		run("update-cvm", IP, "11.90.00", "overwrite");
		assertTrue(run("get-memory", IP).contains("Heap: 64 MB") && deviceState(IP).contains("cvm.version=11.90.00"));
		// The pcscd argument enables pcscd, and installing without it sets pcscd back to disable.
		run("install-ap", IP, "2.1", "pcscd");
		assertTrue(deviceState(IP).contains("ap.pcscd=enable") && deviceState(IP).contains("ap.version=2.1"));
		run("install-ap", IP, "2.1");
		assertTrue(deviceState(IP).contains("ap.pcscd=disable"));
		run("uninstall-ap", IP);
		// The second uninstall fails. cancel then reports that failed command, and a second cancel
		// finds none left.
		assertTrue(run("uninstall-ap", IP).contains("No AP is installed."));
		assertTrue(run("cancel", IP).contains("cancelled: uninstall-ap"));
		assertTrue(run("cancel", IP).contains("no failed command to cancel"));
		run("auto-start", IP, "111", "set");
		assertTrue(run("reboot", IP).contains("msg: rebooted"));
	}

	@Test
	void appLists() {
		// Given a directory, install installs every app zip in it.
		run("install", IP, "apps");
		String apps = run("get-apps", IP);
		assertTrue(apps.contains("product ID: 111\nname: App 111\ntype: xlet") && apps.contains("product ID: 222"), apps);
		assertTrue(run("get-apps-more", IP).contains("vendor: Acme\nauto-run: false\npriority: DISABLE"));
		assertTrue(run("get-apps-less", IP).contains("   111\t\tApp 111\n   222\t\tApp 222\n"));
		String servlets = run("get-servlets", IP);
		// get-servlets and get-xlets filter by app type: 222 is a servlet and 111 an xlet.
		assertTrue(servlets.contains("222") && !servlets.contains("111"), servlets);
		String xlets = run("get-xlets", IP);
		assertTrue(xlets.contains("111") && !xlets.contains("222"), xlets);
	}

	@Test
	void appInstall() throws IOException {
		String out = run("install", IP, "apps/a.zip", "no_reboot");
		assertTrue(out.contains("Installing: 111") && !out.contains("rebooting"), out);
		// The installed zip is kept on the device as dist/<productId>.zip.
		assertTrue(new File("devices/" + IP + "/dist/111.zip").isFile());
		run("start", IP, "111");
		// Installing over a running app is refused. stop-install stops it first, then leaves
		// version 2.0 inactive.
		assertTrue(run("install", IP, "apps/a.zip").contains("Application 111 is running."));
		zip("apps/a.zip", "app.properties", "productId=111\nname=App 111\ntype=xlet\nversion=2.0\n");
		out = run("stop-install", IP, "apps/a.zip", "no_reboot");
		assertTrue(out.contains("Stopping: 111") && !out.contains("RxopException"), out);
		assertTrue(deviceState(IP).contains("app.111.version=2.0") && deviceState(IP).contains("app.111.active=false"));
		app("apps/a.zip", "111", "xlet", "13.00.00");
		// update-app is refused while the app asks for a newer CVM than the device has.
		assertTrue(run("update-app", IP, "apps/a.zip").contains("111 needs CVM 13.00.00"));
		app("apps/c.zip", "333", "xlet", "12.00.00");
		run("install-start", IP, "apps/c.zip");
		assertTrue(run("get-apps-more", IP).contains("product ID: 333\nname: App 333\ntype: xlet\nversion: 1.0\nactive: true"));
		assertTrue(run("update-app", IP, "apps/c.zip").contains("msg: updated 333"));
	}

	@Test
	void appLifecycle() {
		run("install", IP, "apps");
		assertTrue(run("start-all", IP).contains("Starting: 111"));
		// A second start-all finds nothing inactive.
		assertTrue(run("start-all", IP).contains("No inactive applications."));
		run("stop", IP, "222");
		assertTrue(run("get-servlets", IP).contains("active: false"));
		run("start", IP, "222");
		assertTrue(run("stop-all", IP).contains("Stopping: 222"));
		assertTrue(run("stop-all", IP).contains("No active applications."));
		run("auto-start", IP, "111", "set");
		run("priority", IP, "111", "set");
		assertTrue(run("get-apps-more", IP).contains("auto-run: true\npriority: ENABLE"));
		run("priority", IP, "111", "unset");
		assertTrue(run("get-apps-more", IP).contains("auto-run: true\npriority: DISABLE"));
	}

	@Test
	void appRemoval() {
		run("install", IP, "apps");
		run("uninstall", IP, "111");
		// Plain uninstall keeps the dist zip, while "force" below deletes it.
		assertTrue(new File("devices/" + IP + "/dist/111.zip").isFile());
		run("install", IP, "apps/a.zip");
		run("start", IP, "111");
		assertTrue(run("stop-uninstall", IP, "111", "force").contains("Stopping: 111"));
		assertFalse(new File("devices/" + IP + "/dist/111.zip").exists());
		assertTrue(run("stop-uninstall", IP, "111").contains("App 111 not found on device."));
		run("install", IP, "apps");
		run("start", IP, "222");
		assertTrue(run("stop-uninstall-all", IP).contains("Stopping: 222"));
		run("install", IP, "apps");
		run("uninstall-all", IP, "force");
		assertTrue(run("get-apps", IP).contains("No applications installed"));
		assertFalse(new File("devices/" + IP + "/dist/222.zip").exists());
	}

	@Test
	void activationIsRefused() throws IOException {
		String out = run("activate", IP, file("license.lic", "key").getPath());
		// A refused activation prints one result per licence file, with the file name as ID.
		assertTrue(out.contains("RxopException: [127.0.0.1]\n -- result[0] -- \nID: license.lic") && out.contains("refused"), out);
		run("install", IP, "apps");
		assertTrue(run("deactivate", IP, "111").contains("The licence server refused to deactivate 111."));
	}

	@Test
	void updateDeviceSupport() throws IOException {
		file("repository/devices.properties", "1F2A.exp=Office MFP 4000\n");
		// Before update, the listing has only the exp name from the file above. After update it
		// also shows the dom name.
		assertFalse(run("list-cvm-devices", "12.20.00").contains("Office MFP 4000J"));
		run("update");
		assertTrue(run("list-cvm-devices", "12.20.00").contains("Office MFP 4000\n[TalmeFen]Office MFP 4000J\n"));
	}

	@Test
	void severalDevicesAndOptions() throws IOException {
		device("127.0.0.2");
		file("list.txt", "127.0.0.1 remote secret\n127.0.0.2 remote secret\n127.0.0.3\n");
		String out = capture(() -> TalmeFen.main(new String[] {"--debug", "--cvm-cache", "--max-threads", "1", "get-cvms", "list.txt"}));
		assertTrue(out.contains("Supported CVMs [127.0.0.1]") && out.contains("Supported CVMs [127.0.0.2]"), out);
		assertTrue(out.contains("[127.0.0.3] No device answers") && out.contains("DEBUG ricoh.rxop - CVM packs of repository reused from cache"), out);
		assertTrue(run("--password-remote", "wrong", "get-device", IP).contains("wrong password.remote"));
		assertFalse(run("--lock-off", "start-all", IP).contains("device locked"));
		assertTrue(run("--ssl", "get-apps", IP).contains("HTTPS needs a trust store"));
		// The options set static flags that TestSupport resets only before each test. The certless
		// setting therefore still holds at the next get-apps, once HTTPS is turned on.
		assertTrue(run("--ssl-certless", "get-apps", IP).contains("HTTPS web service is off; falling back to HTTP."));
		run("update-web-settings", IP, "true", "true");
		assertTrue(run("get-apps", IP).contains("connected over HTTPS (no certificate check)"));
		run("update-web-settings", IP, "true", "false");
		// HTTPS is now off while certless HTTPS is still wanted, so --no-fall-back makes the
		// command fail.
		assertTrue(run("--no-fall-back", "get-apps", IP).contains("HTTP fall-back is not allowed"));
	}

	@Test
	void refusals() {
		String noDevice = run("get-apps", "127.0.0.9");
		assertTrue(noDevice.contains("RxopException: [127.0.0.9] No device answers at 127.0.0.9."), noDevice);
		assertTrue(capture(() -> TalmeFen.main(new String[] {"get-apps", IP, "--password-device", "nope"})).contains("RxopException: [127.0.0.1] Authentication failed"));
		String unknownApp = run("start", IP, "999");
		// The action message is printed before the device refuses the unknown app.
		assertTrue(unknownApp.contains("talmeFen -- 127.0.0.1 msg: setting active of 999") && unknownApp.contains("RxopException: [127.0.0.1] Application 999 is not installed."), unknownApp);
	}
}
