/*
 * Starts the client and moves from the start page to the home menu, then drives the exit
 * confirmation with the right soft key and FIRE. After the exit, the saved photo path is read back
 * from storage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** 退出系统 asks first; 取消 stays; 确定 exits through destroyApp. */
public class ExitTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
	}

	@Test
	public void confirmCancelAndExit() throws Exception {
		OverlayPanel box = AppConfig.dialogManager.dialog;
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(box.isVisible());
		assertEquals("您确定要退出示例应用手机版吗？", ((String[]) ClientRun.get(box, "lines"))[0]);
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertFalse(box.isVisible());

		// 确定 on the confirmation leaves, saving what destroyApp saves
		AppConfig.photoPath = "root1/照片/";
		ClientRun.keys(new int[] {ClientRun.RSOFT, ClientRun.FIRE});
		// The exit shows once MIDletBridge no longer reports the MIDlet that ClientRun started.
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != ClientRun.midlet;
			}
		}));
		// Clears the store singleton so the next read goes to the record store.
		ClientRun.reopenStores();
		assertEquals("root1/照片/", new String(MapRmsManager.getInstance().loadData("photopath"), "UTF-8"));
	}
}
