package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: the server is down at start-up: the error box on the welcome screen, and 确定 exits. */
public class ServerDownTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start(false);
	}

	@Test
	public void errorBoxThenExit() throws Exception {
		final ScreenManager welcome = AppConfig.screenManager;
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return welcome.dialog.isVisible();
			}
		}));
		assertEquals("GPRS信号弱，请稍后再试！", ((String[]) ClientRun.get(welcome.dialog, "lines"))[0]);
		assertSame(welcome, ClientRun.current());
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != ClientRun.midlet;
			}
		}));
	}
}
