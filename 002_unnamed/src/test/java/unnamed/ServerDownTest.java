package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The server is down at start-up: the error box painted on the welcome screen, and 确定 exits. */
public class ServerDownTest {
	@BeforeClass
	public static void start() throws Exception {
		// start(false) starts the client with the server down, so no menu is waited for.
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
		// The first line of the box holds the network message.
		assertEquals("GPRS信号弱，请稍后再试！", ((String[]) ClientRun.get(welcome.dialog, "lines"))[0]);
		assertSame(welcome, ClientRun.current());
		// the box is painted on the device's screen with no key pressed
		final int x = welcome.dialog.getX() + welcome.dialog.getWidth() / 2, y = welcome.dialog.getY() + 2;
		assertTrue(ClientRun.waitFor(2000, new ClientRun.Check() {
			public boolean ok() {
				java.awt.image.BufferedImage screen = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
						org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
				return (screen.getRGB(x, y) & 0xFFFFFF) != MapRun.pixel(welcome.welcomeImage, x, y);
			}
		}));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				// Once 确定 is pressed, another MIDlet is current, so this one has ended.
				return MIDletBridge.getCurrentMIDlet() != ClientRun.midlet;
			}
		}));
	}
}
