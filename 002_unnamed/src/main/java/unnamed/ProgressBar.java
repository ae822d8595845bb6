/*
 * Draws a bordered strip with a marker image that steps across on every paint, plus a seconds
 * counter for long waits. setTiming supplies the values and resetPosition recentres the marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 进度条
 */
public final class ProgressBar extends FormItem {

	/** 开始显示的时候的时间值 */
	private int startValue = 0;
	/** 一共显示的时间 */
	private int totalTime = 0;

	/**
	 * 进度条构造函数，使用启动时候初始化好的图片
	 */
	public ProgressBar(int x, int y, int width, int height) {
		super(x, y, width, height);
		// The gaugeX field initializer runs before this constructor body despite its later
		// position, so this value of x is kept.
		gaugeX = x;
	}

	/* (non-Javadoc)
	 * @see unnamed.FormItem#getOffsetX()
	 */
	public final int getOffsetX() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.FormItem#getOffsetY()
	 */
	public final int getOffsetY() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.FormItem#updateBounds()
	 */
	protected final void updateBounds() {

	}

	/**进度条上的滑动条的起始位置*/
	private int gaugeX = 0;

	/**
	 * 绘制
	 * @param g 画图类
	 */
	public final void paint(final Graphics g) {
		// Nothing is drawn until setTiming gives a nonzero total.
		if (totalTime == 0) {
			return;
		}

		g.drawImage((Image)AppConfig.imageCache.get("/guage_border.png"),
				 bounds[0], bounds[1], Graphics.TOP | Graphics.LEFT);

		g.drawImage((Image)AppConfig.imageCache.get("/guage.png"),
				 gaugeX, bounds[1] + 1, Graphics.TOP | Graphics.LEFT);
		//移动滑动条，到达末端后回到起点
		gaugeX = gaugeX + AppConfig.gaugeWidth / 4 >= (AppConfig.screenWidth / 2 + AppConfig.gaugeWidth / 2) ? (AppConfig.screenWidth - AppConfig.gaugeWidth) / 2 : gaugeX + AppConfig.gaugeWidth / 60;
		if (totalTime > 3000) {
			// Example: total 10000 and value 4000 give 0.6 × 10 = 6, drawn as "6s"; no text is
			// drawn when total is 3000 or less.
			int seconds = (int)((float) (totalTime - startValue) / (float) totalTime * (float) (totalTime / 1000));
			String text = Integer.toString(seconds) + "s";
			g.setColor(0);
			g.drawString(text, (AppConfig.screenWidth - g.getFont().stringWidth(text)) / 2, bounds[1] - 3, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 设置进度值
	 * @param value 进度值，代表当前迭代的时间长度
	 * @param total 迭代的总时间长度
	 */
	public final void setTiming(final int value, final int total) {
		startValue = value;
		totalTime = total;
	}

	/**
	 * 重置位置
	 */
	public final void resetPosition() {

		gaugeX = (AppConfig.screenWidth - AppConfig.gaugeWidth) / 2;
	}

	public final int getWidth() {
		return bounds[2];
	}

	public final int getHeight() {
		return bounds[3];
	}

}
