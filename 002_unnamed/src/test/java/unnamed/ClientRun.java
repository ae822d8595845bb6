package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.veltebex.isomap.Main;

import stubserver.Server;

/**
 * Starts the server stand-in and com.veltebex.isomap.Main (MicroEmulator, headless) once in the test's
 * JVM, gives keys and commands to the shown screen and waits for the client's state.
 */
public class ClientRun {
	static Server server;
	static Main midlet;
	/** URLs the MIDlet handed to the platform (platformRequest). */
	static final Vector platformRequests = new Vector();

	/**
	 * The same -6 and -7 RefreshThread treats as soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

	/** A condition to wait for. */
	interface Check {
		boolean ok() throws Exception;
	}

	/** Starts the stand-in on free ports and the client pointed at it, and waits for the welcome screen. */
	static void start() throws Exception {
		start(true);
	}

	/** serverUp false: the client is pointed at a port where nothing listens. */
	static void start(boolean serverUp) throws Exception {
		server = Server.start(0, 0, null);
		AppConfig.mainUrl = AppConfig.defaultMainUrl = "127.0.0.1";
		AppConfig.mainPort = AppConfig.defaultMainPort = Integer.toString(server.mainPort());
		AppConfig.mapUrl = AppConfig.defaultMapUrl = "127.0.0.1";
		AppConfig.mapPort = AppConfig.defaultMapPort = Integer.toString(server.mapPort());
		// the cmwap gateway (used when AppConfig.connMode is 1) is the stand-in too, as the start setting gives it
		System.setProperty("isomap.gateway", "127.0.0.1:" + server.mainPort());
		// Stopped after its ports are known, so the client gets an address where nothing listens.
		if (!serverUp)
			server.stop();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// The emulator reports platformRequest as a message naming the URL after
				// "following URL:".
				if (text != null && text.indexOf("following URL:") >= 0)
					platformRequests.addElement(text.substring(text.indexOf("URL:") + 4).trim());
			}
		});
		// The system class loader makes the MIDlet share AppConfig's statics with the tests that
		// read them.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--impl", "org.microemu.cldc.file.FileSystem", "com.veltebex.isomap.Main"});
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
	}

	/** The shown screen. */
	static Displayable current() {
		return AppConfig.display.getCurrent();
	}

	/** Waits up to ms for the check; returns whether it held. */
	static boolean waitFor(long ms, Check c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				// A RuntimeException counts as not ready (e.g. no screen yet); the check runs at
				// least once.
				if (c.ok())
					return true;
			} catch (RuntimeException e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
	}

	/** Waits for AppConfig.state (1 home, 2 page, 3 map, 4 welcome, 5 photos) and its screen shown. */
	static boolean waitState(final int state, long ms) throws Exception {
		return waitFor(ms, new Check() {
			public boolean ok() {
				Displayable d = current();
				// Each state also requires its own screen to be shown, not just AppConfig.state
				// set.
				return AppConfig.state == state && d != null && (state != 1 || d == AppConfig.dialogManager)
						&& (state != 2 || d == AppConfig.pageCanvas || d instanceof SearchForm) && (state != 3 || d == AppState.mapCanvas);
			}
		});
	}

	/** Waits for a page whose title contains text, shown on the PageCanvas (or its native form). */
	static boolean waitPage(final String text, long ms) throws Exception {
		return settled(waitFor(ms, new Check() {
			public boolean ok() throws Exception {
				String t = current() == AppConfig.pageCanvas ? AppConfig.pageCanvas.getTitle() : current().getTitle();
				// Not busy: no request is still replacing the page.
				return AppConfig.state == 2 && t != null && t.indexOf(text) >= 0 && get(AppConfig.pageCanvas, "currentPage") != null && !PageCanvas.busyOf(AppConfig.pageCanvas);
			}
		}));
	}

	/**
	 * Taps keys through MicroEmulator's display, so a GameCanvas's key states see them too; on the map the
	 * press and release both land before its key loop wakes (a short tap), then it has time to finish.
	 */
	static void deviceKeys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			org.microemu.DisplayAccess d = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
			// Other screens get a fresh lock, so on them the press and release are not held
			// together.
			Object lock = current() instanceof MapCanvas ? ((MapCanvas) current()).lock : new Object();
			synchronized (lock) {
				d.keyPressed(codes[i]);
				d.keyReleased(codes[i]);
			}
			Thread.sleep(150);
		}
	}

	/** Waits for the shown page's menu to hold an entry titled title (the page is rendered then). */
	static boolean waitMenu(final String title, long ms) throws Exception {
		return settled(waitFor(ms, new Check() {
			public boolean ok() throws Exception {
				BlankItem menu = AppConfig.pageCanvas.getActiveMenu();
				// While there is no menu the check fails and is retried.
				for (int i = 0; menu != null && i < menu.itemList.size(); i++)
					if (title.equals(((FormData) menu.itemList.elementAt(i)).title))
						return AppConfig.state == 2 && current() == AppConfig.pageCanvas && get(AppConfig.pageCanvas, "currentPage") != null && !PageCanvas.busyOf(AppConfig.pageCanvas);
				return false;
			}
		}));
	}

	/** Gives the shown page time to be painted (items are placed when painted). */
	private static boolean settled(boolean ok) throws Exception {
		Thread.sleep(300);
		return ok;
	}

	/** Presses keys on the shown screen, as the device would. */
	static void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			Displayable d = current();
			// keyPressed is looked up through the superclasses, so a protected override is called
			// too; this skips the emulator's display.
			Method m = find(d.getClass(), "keyPressed", new Class[] {int.class});
			m.invoke(d, new Object[] {new Integer(codes[i])});
			// Gives the key loop time to take each key before the next one is set.
			Thread.sleep(60);
		}
	}

	/** Selects the command labelled label on the shown (LCDUI) screen. */
	static void command(String label) throws Exception {
		Displayable d = current();
		// Both accessors are looked up on Displayable by reflection and invoked on the shown
		// screen.
		Vector cmds = (Vector) find(Displayable.class, "getCommands", new Class[0]).invoke(d, new Object[0]);
		CommandListener l = (CommandListener) find(Displayable.class, "getCommandListener", new Class[0]).invoke(d, new Object[0]);
		for (int i = 0; i < cmds.size(); i++) {
			Command c = (Command) cmds.elementAt(i);
			if (c.getLabel().equals(label)) {
				// The listener runs on the test thread, not the emulator's.
				l.commandAction(c, d);
				return;
			}
		}
		throw new IllegalArgumentException("no command " + label + " on " + d);
	}

	/** The last request the stand-in answered whose line contains text, or null. */
	static String request(String text) {
		// Newest entry first, so a repeated request returns its latest line.
		for (int i = Server.log.size() - 1; i >= 0; i--)
			if (((String) Server.log.elementAt(i)).indexOf(text) >= 0)
				return (String) Server.log.elementAt(i);
		return null;
	}

	/** Opens the record stores anew, as the next start would (after destroyApp closed them). */
	static void reopenStores() throws Exception {
		// Clearing the singleton makes the next getInstance() open the stores again.
		Field f = MapRmsManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Thread.sleep(200);
	}

	/** Reads a field, private or static too. */
	static Object get(Object o, String name) throws Exception {
		// Walks superclasses; passing a Class reads a static field. NoSuchFieldException is thrown
		// only after Object.
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	private static Method find(Class c, String name, Class[] types) throws Exception {
		for (; ; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}
}
