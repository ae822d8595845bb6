/*
 * Shows the image from /res/about.png with a return icon beneath, loading the image on the first
 * paint; the right soft key sends the "return" command.
 */
package norvoNix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import window.Host;
import window.Panel;

/* 关于 */
public final class AboutWnd extends Panel {
	private Image aImage = null;

	static {
		String[] info = { "发音英汉双解词典", "2007-07-09 V 1.0.6" };
	}
	
	//  ///////////////////////////////////  创建与销毁 ////////////////////////////////////

	public AboutWnd(String title, Host owner) {
		super(title, owner);
	}

	protected final void paint(Graphics g) {
		paintImage(g);
		paintFooter(g);
	}
	
	
	/**
	 * Centres the image, but a negative offset is clamped to 0, so an image larger than the panel
	 * is anchored at the panel's top-left corner.
	 */
	public final void paintImage(Graphics g) {
		if (aImage == null) {
			loadImage();
		}
		
		int x0 = (getWidth() - aImage.getWidth()) / 2;
		int y0 = (getHeight() - aImage.getHeight()) / 2;
		
		int xx0 = 0, yy0 = 0;
		if (x0 > 0) {
			xx0 = x0;
		}
		
		if (y0 > 0 ){
			yy0 = y0;
		}
		g.drawImage(aImage, xx0, yy0, 0);
	}
	
	public final void paintFooter(Graphics g) {
		UiImages.drawReturnIcon(g);
	}	
	
	/* *******************************  加载图片  **********************************/
	private void loadImage() {
		String err = "";
		
		if (aImage != null) {
			aImage = null;
		}
		
		try {
			aImage = Image.createImage("/res/about.png");
			return;
		} catch (IOException e) {
			err = "Load about image error";
		}
		System.out.print(err);
		return;
	}	
	// ///////////////////////////////////  事件处理 ////////////////////////////////////
	public final void onRightSoftKey() {
		handleInput("return");
	}

}
