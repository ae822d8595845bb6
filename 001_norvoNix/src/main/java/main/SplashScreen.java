package main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 闪现画面，播放起始画面的动画
 */
public final class SplashScreen extends Canvas implements Runnable
{
	protected Dict dict = null;
	
	/**
	 * 每一帧之间后的延时
	 */
	protected long delay = 500;
	
	/**
	 * 启动加载的图像PNG文件名
	 */
	protected String imagePath = null;
	
	/**
	 * 依照动画顺序排好的裂纹PNG文件数组
	 */
	protected String[] imagePaths = null;
	
	/**
	 * 已播放的帧数
	 */
	protected int frame = 0;
	
	/**
	 * 是否已停止播放
	 */
	private boolean stopped = true;
	
	/**
	 * 第一帧，即完整图像画面
	 */
	private Image firstImage = null;
	
	/**
	 * 第二帧，即带裂纹图像
	 */
	private Image secondImage = null;
	
	public SplashScreen( Dict dict, long delay, String imagePath, String[] imagePaths)
	{
		this.dict = dict;
		this.delay = delay;
		this.imagePath = imagePath;
		this.imagePaths = imagePaths;
		
		loadImages();
	}
	
	public final void loadImages()
	{
		try
		{
			// Only entries 0 and 1 are read. A failure is only printed and leaves the images null.
			firstImage = Image.createImage( imagePaths[0]);
			secondImage = Image.createImage( imagePaths[1]);
		}
		catch ( Exception e)
		{
			System.out.println( "load image出错了");
		}
	}
	
	public final void start()
	{
		setFullScreenMode( true);
		dict.getDisplay().setCurrent( this);
		
		Thread thread = new Thread( this);
		// Cleared before the thread starts so the loop condition in run sees it false.
		stopped = false;
		thread.start();
	}
	
	protected final void paint( Graphics g)
	{
		drawSplash( g);
		drawFrame( g);
	}
	
	protected final void drawSplash( Graphics g)
	{
		if (imagePath == null) {
			return;
		}
		
		Image splash = null;
		try {
			splash = Image.createImage( imagePath);
		} catch ( IOException e) {
			System.out.print( "Load splah image error");
		}
		
		int x = (getWidth() - splash.getWidth()) / 2;
		int y = (getHeight() - splash.getHeight()) / 2;
		// Clamped so an image larger than the screen starts at the edge: screen 240 and image 300
		// give -30, drawn at 0.
		x = (x > 0 ? x : 0);	// 图像中坐标
		y = (y > 0 ? y : 0);
		g.drawImage( splash,
			x,
			y,
			0);
		Font preFont = g.getFont();
		g.setFont( Font.getFont( 
				Font.FACE_SYSTEM,
				Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		
		int preColor = g.getColor();
		g.setColor( 0x00ffffff);
		g.drawString(
			"以下内容仅供娱乐参考",
			4,
			getHeight() - 22,
			0);
			
		g.setColor( preColor);
		g.setFont( preFont);
	}
	
	/**
	 * 播放帧数动画
	 */
	protected final void drawFrame( Graphics g)
	{
		// 当前帧有效才画
		if ( imagePaths == null
			|| imagePaths.length <= 0
			|| frame < 0
			|| frame >= imagePaths.length
			|| imagePaths[frame] == null
			|| imagePaths[frame].length() == 0)
		{
			return;
		}
		
		// images has loaded
		int x = (getWidth() - firstImage.getWidth()) / 2;	// 居中计算
		int y = (getHeight() - firstImage.getHeight()) / 2;
		x = (x > 0) ? x : 0;
		y = (y > 0) ? y : 0;
		
		// Frame 0 shows only the second image. Frame 1 draws the first, then the second over it.
		if (frame == 0)
		{
			g.drawImage( secondImage, x, y, 0);
		}
		if (frame == 1)
		{
			g.drawImage( firstImage, x, y, 0);
			g.drawImage( secondImage, x, y, 0);
		}
	}
	
	public final void release()
	{
		firstImage = null;
		secondImage = null;
		
		stopped = true;
		dict.showMainMenu();
		
		System.gc();
	}
	
	public final void run()
	{
		if (imagePaths == null
			|| imagePaths.length <= 0)
		{
			release();
			return;
		}
		
		// Two repaints with a sleep after each, so with the 3000 ms delay from Dict the splash
		// lasts about 6 s before release.
		do
		{
			repaint();
			try
			{
				Thread.sleep( delay);
			}
			catch ( Exception e)
			{
				release();
				return;
			}
			frame++;
		}
		while ( !stopped && frame < 2);
		
		release();
	}
}
