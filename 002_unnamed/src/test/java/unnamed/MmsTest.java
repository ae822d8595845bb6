package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map's 发送地图彩信 sends the map's picture to the number typed, through the MMS stand-in. */
public class MmsTest {
	static File outbox;

	@BeforeClass
	public static void start() throws Exception {
		outbox = Files.createTempDirectory("mms-outbox").toFile();
		System.setProperty("stub.mms.outbox", outbox.getPath());
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
	}

	@Test
	public void sendsTheMapPictureToTheNumber() throws Exception {
		MapRun.openFromHome();
		MapRun.menu("发送地图彩信");
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() instanceof MmsComposer;
			}
		}));
		final MmsComposer composer = (MmsComposer) ClientRun.current();
		// The map view is the screen minus the top and bottom bars, so both the composer's preview
		// and the sent PNG must be this tall.
		int viewHeight = AppConfig.screenHeight - AppConfig.topBarHeight - AppConfig.bottomBarHeight;
		assertEquals(viewHeight, ((ImageItem) composer.get(0)).getImage().getHeight());

		ClientRun.command("发送"); // no number yet: a warning, nothing sent
		assertEquals("请输入对方号码", ((Alert) ClientRun.current()).getString());
		// The outbox is still empty, so the warning path sent nothing.
		assertEquals(0, outbox.list().length);

		// The warning Alert is shown over the composer; the number is typed only once the composer
		// is current again.
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() == composer;
			}
		}));
		((TextField) composer.get(1)).setString("13800138000");
		ClientRun.command("发送");
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				// Checks for one message folder that holds message.txt, so the text is read only
				// after it exists.
				return outbox.listFiles().length == 1 && new File(outbox.listFiles()[0], "message.txt").exists();
			}
		}));
		File sent = outbox.listFiles()[0];
		String text = new String(Files.readAllBytes(new File(sent, "message.txt").toPath()), "UTF-8");
		assertTrue(text, text.startsWith("To: mms://13800138000\nSubject: 地图\nPart: map.png image/png "));
		BufferedImage picture = ImageIO.read(new File(sent, "map.png"));
		assertEquals(AppConfig.screenWidth, picture.getWidth());
		assertEquals(viewHeight, picture.getHeight());
		// A confirmation Alert follows the send.
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() instanceof Alert && "彩信已发送".equals(((Alert) ClientRun.current()).getString());
			}
		}));
	}
}
