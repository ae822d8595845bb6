/*
 * Opens the settings form through the home menu keys and points its main port at a second stub
 * server. It then checks the confirmation text and the RMS records "mainPort" and "connMode". Next
 * it stops the first server and resets the static AppConfig state. Last it calls startApp again,
 * so the restart has to take the port from RMS and not from the defaults.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubserver.Server;

/** System settings saved to RMS, confirmed on the home menu and used at the next start. */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
	}

	@Test
	public void savedAndUsedAtNextStart() throws Exception {
		Server second = Server.start(0, 0, null);
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.current() instanceof SettingsForm);
		SettingsForm form = (SettingsForm) ClientRun.current();
		assertEquals(String.valueOf(ClientRun.server.mainPort()), ((TextField) ClientRun.get(form, "mainPortField")).getString());
		((TextField) ClientRun.get(form, "mainPortField")).setString(String.valueOf(second.mainPort()));
		ClientRun.command("设置");
		assertTrue(ClientRun.waitState(1, 5000));
		assertEquals("系统设置完成，下次启动后生效！", ((String[]) ClientRun.get(AppConfig.dialogManager.dialog, "lines"))[0]);
		assertEquals(String.valueOf(second.mainPort()), new String(MapRmsManager.getInstance().loadData("mainPort")));
		assertEquals("0", new String(MapRmsManager.getInstance().loadData("connMode")));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertFalse(AppConfig.dialogManager.dialog.isVisible());

		// the next start (the first server gone) reads the saved port
		ClientRun.server.stop();
		// Setting both the current and default port to "1" means a restart that ignored RMS would
		// not get the second server's port, and the final mainPort check would fail.
		AppConfig.mainPort = AppConfig.defaultMainPort = "1";
		AppConfig.screenManager = new ScreenManager();
		AppConfig.state = 4;
		// The MIDlet's loadingStarted flag is cleared so the second startApp call runs the
		// start-up load again and reaches the home menu.
		java.lang.reflect.Field started = ClientRun.midlet.getClass().getDeclaredField("loadingStarted");
		started.setAccessible(true);
		started.setBoolean(ClientRun.midlet, false);
		MIDletBridge.getMIDletAccess(ClientRun.midlet).startApp();
		assertTrue(ClientRun.waitMenu("帮助", 10000));
		assertEquals(String.valueOf(second.mainPort()), AppConfig.mainPort);
		second.stop();
	}
}
