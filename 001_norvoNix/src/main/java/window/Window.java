/*
 * Full-screen canvas that owns a list of panels and shows one at a time. Construction initializes
 * Resources from this canvas, registers itself as command listener, calls the initContent hook and
 * then makes itself the current display. Panels are added with addPanel and chosen with
 * setCurrentIndex. Painting clears to the background colour and then draws only the current panel,
 * and key presses are routed to that panel's handlers.
 */
package window;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import localres.Resources;
import main.Dict;

public class Window extends Canvas implements CommandListener, Host
{
	protected Vector pending = new Vector();
	
	protected Vector panels = new Vector();
	
	protected int currentIndex = -1;
	
	protected Dict dict;
	
	protected int background = 0x00ffffff;
	
	public Window( Dict dict)
	{
		this.dict = dict;
		
		new Command( "退出", Command.EXIT, 2);
		new Command( "关于", Command.HELP, 2);
		new Command( "帮助", Command.HELP, 2);
		
		init();
		this.dict.getDisplay().setCurrent( this);
	}
	
	/**
	 * Runs from the constructor, so a subclass's initContent override executes before that
	 * subclass's own field initializers.
	 */
	public final void init()
	{
		Resources.initialize( this);
		
		registerListeners();
		
		initContent();
	}
	
	protected void registerListeners()
	{
		setCommandListener( this);
	}
	
	/**
	 * 初始化界面面板
	 */
	protected void initContent()
	{
	}
	
	/**
	 * 加入面板，使其占满整个画布，返回其序号
	 */
	public final int addPanel( Panel panel)
	{
		// Each panel fills the whole canvas. The returned index is what setCurrentIndex expects,
		// and nothing but the background shows until it is called, since currentIndex starts at
		// -1.
		panel.setBounds( 0, 0, getWidth(), getHeight());
		panels.addElement( panel);
		return panels.size() - 1;
	}
	
	protected void sizeChanged( int w, int h)
	{
		// Refreshes the width and height stored in Resources before resizing every panel to the
		// new canvas size.
		Resources.initialize( this);
		for ( int i = 0; i < panels.size(); i++)
		{
			( ( Panel)panels.elementAt( i)).setBounds( 0, 0, w, h);
		}
	}
	
	public void setCurrentIndex( int index)
	{
		// An out-of-range index leaves the current panel unchanged, but a repaint is still
		// requested.
		if ( index >= 0
			&& index < panels.size())
		{
			currentIndex = index;
		}
		
		repaint();
	}
	
	public final Panel getCurrent()
	{
		if ( currentIndex >= 0
			&& currentIndex < panels.size())
		{
			return ( Panel)panels.elementAt( currentIndex);
		}
		return null;
	}
	
	public final Panel getPanel( int index)
	{
		if ( index >= 0 && index < panels.size()) {
			return ( Panel)panels.elementAt( index);
		}
		return null;
	}
	
	/**
	 * 各元素皆无指令接收，可以继承之后加减一些菜单
	 */
	public void commandAction( Command c, Displayable d)
	{
	}
	
	protected final void paint( Graphics g)
	{
		int size;
		
		// 先画背景
		paintBackground( g);
		
		if ( ( size = panels.size()) <= 0) {
			return;
		}
		
		if ( currentIndex >= 0
			&& currentIndex < panels.size())
		{
			( ( Panel)panels.elementAt( currentIndex)).paint( g);
		}
	}
	
	protected final void paintBackground( Graphics g)
	{
		int c = g.getColor();
		g.setColor( background);
		g.fillRect( 0, 0, getWidth(), getHeight());
		g.setColor( c);
	}
	
	/**
	 * 刷新当前面板
	 */
	public final void refresh()
	{
		repaint();
	}
	
	protected void keyPressed( int keyCode)
	{
		System.out.println( keyCode);
		
		if ( getCurrent() == null) {
			return;
		}
		
		// Key codes -6, -7 and -8 go to the left, right and generic soft-key handlers. Digit keys
		// pass the raw key code, so pressing 5 gives 53, not 5. Any other key is translated with
		// getGameAction first. Handler results are ignored here.
		switch ( keyCode)
		{
		case -8:
			getCurrent().handleSoftKey( keyCode);
			return;
			
		case -7:
			getCurrent().onRightSoftKey();
			return;
			
		case -6:
			getCurrent().onLeftSoftKey();
			return;
			
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			getCurrent().handleDigit( keyCode);
			return;
		
		default:
			// 放权到各具体界面，愿不愿意处理
			getCurrent().handleGameAction( getGameAction( keyCode));
			return;
		}
	}
	
	/************************************************************************/
	/** Host implementation													*/
	public void setMenu( int leftSoftKey,
		int rightSoftKey,
		int backKey,
		String leftLabel,
		String rightLabel,
		String backLabel,
		String btnLabel)
	{
	}
	
	public void handlePointer( int x, int y, int action)
	{
	}
	
	public final boolean isCurrent( Panel panel)
	{
		// Compares by reference.
		if ( panel == getCurrent()) {
			return true;
		}
		return false;
	}
	
	public boolean handleInput( String content)
	{
		return false;
	}
}
