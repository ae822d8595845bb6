package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Key loop of a PageCanvas: waits for a key, then moves the selection,
 * opens the selected link, edits the selected field or runs the soft-key bar.
 */
final class RefreshThread extends Thread {
	private final PageCanvas canvas;

	RefreshThread(PageCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		byte[] lock = PageCanvas.lockOf(canvas);
		while (true) {
			int key;
			synchronized (lock) {
				// The loop re-waits on wakeups that bring no key; 0 means no key is waiting.
				while (canvas.lastKey == 0) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
				key = canvas.lastKey;
				// Only one key is held; clearing it under the lock means each key is handled once.
				canvas.lastKey = 0;
			}
			try {
				handleKey(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.repaint();
		}
	}

	private void handleKey(int key) {
		BlankItem menu = PageCanvas.activeMenuOf(canvas);
		if (PageCanvas.busyOf(canvas)) {
			// a request runs: only the stop command
			if (menu != null) {
				menu.markBusy();
				menu.handleKey(key);
			}
			return;
		}
		// Soft keys (-6, -7) always go to the bar; other keys reach it only while its menu is
		// open.
		if (menu != null && (menu.menuOpen || key == -6 || key == -7)) {
			menu.handleKey(key);
			busy(menu);
			return;
		}
		Vector items = PageCanvas.itemsOf(canvas);
		if (PageCanvas.itemCountOf(canvas) == 0) {
			return;
		}
		FormItem item = (FormItem) items.elementAt(PageCanvas.selectedIndexOf(canvas));
		// Digits and -8 go only to a GridItem; on any other item they are dropped.
		if ((key >= '0' && key <= '9') || key == -8) {
			if (item instanceof GridItem) {
				((GridItem) item).handleKeyInput(key);
			}
			return;
		}
		int action = 0;
		try {
			// getGameAction throws for key codes the canvas cannot map; action then stays 0 and
			// nothing happens.
			action = canvas.getGameAction(key);
		} catch (Exception e) {
		}
		if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
			PageCanvas.moveSelection(canvas, action);
		} else if (action == Canvas.FIRE && item.url != null) {
			FormData link = new FormData(item.getText(), 1, 1, 2, item.url, item.method);
			CommandDispatcher.getInstance().handleRequest(link);
			busy(menu);
		}
	}

	/** Shows "stop" on the bar if the command started a request. */
	private void busy(BlankItem menu) {
		if (menu != null && PageCanvas.busyOf(canvas)) {
			menu.markBusy();
		}
	}
}
