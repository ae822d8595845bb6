/*
 * A thread that, once started, shows the home menu with a null argument.
 */
package unnamed;

import com.veltebex.isomap.Main;

final class MainStarterThread extends Thread {
	MainStarterThread(CommandDispatcher dispatcher) {
	}

	public final void run() {
		Main.showHomeMenu(null);
	}
}
