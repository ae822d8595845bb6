package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Server;

/** 停止 (right soft key) on the welcome screen cancels the start page and opens the home menu. */
public class WelcomeStopTest {
	@BeforeClass
	public static void start() throws Exception {
		Server.delay = 2000;
		ClientRun.start();
	}

	@Test
	public void stopOpensHomeMenu() throws Exception {
		// State 4 is the welcome screen.
		assertTrue(ClientRun.waitState(4, 1000));
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitState(1, 3000));
		assertEquals(8, AppConfig.dialogManager.itemCount);
		// Waits past the 2000 delay, so a start page that still arrived would show here.
		Thread.sleep(2500);
		assertEquals(1, AppConfig.state);
		assertNull(AppConfig.pageCanvas);
	}
}
