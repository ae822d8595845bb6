/*
 * Runnable that, when run, asks the MapCanvas given at construction to flush its view with code 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ActionTask implements Runnable{ 
	private final MapCanvas owner;
	public ActionTask(MapCanvas mapCanvas, Graphics graphics) {
		this.owner = mapCanvas;
	}
	public final void run(){
		owner.flushView((byte) 2);
	}
}
