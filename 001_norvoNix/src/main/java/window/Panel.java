/*
 * Rectangular container that draws an optional title band and stacks its child widgets vertically
 * beneath it. setBounds and addControl both re-run layoutControls, so child positions follow the
 * panel's size and contents. Repaint and text-input requests go up to the owning Host, while the
 * key handlers return false by default so a subclass can override the ones it needs.
 */
package window;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ctrl.Widget;

public class Panel implements Host
{
	/**
	 * 容器编号
	 */
	protected int index = 0;
	
	/**
	 * 此容器的左边界
	 */
	protected int left = 0;
	
	/**
	 * 此容器的上边界
	 */
	protected int top = 0;
	
	/**
	 * 此容器的宽度
	 */
	protected int width = 0;
	
	/**
	 * 此容器的高度
	 */
	protected int height = 0;
	
	/**
	 * 此面板的标题
	 */
	protected String title;
	
	/**
	 * 标题字体，缺省
	 */
	protected Font titleFont = Font.getDefaultFont();
	
	/**
	 * 标题高度，为方便计算
	 */
	protected int titleHeight = titleFont.getHeight();
	
	/**
	 * 容器中的控件
	 */
	protected Vector controls = new Vector();
	
	/**
	 * Must be non-null before refresh or handleInput is called, since both delegate to it.
	 */
	protected Host owner = null;
	
	/**
	 * 面板背景色
	 */
	protected int background = 0x002881c9;
	
	/**
	 * 文字颜色
	 */
	protected int textColor = 0xFFFFFF;
	
	public Panel( String title, Host owner)
	{
		this.title = title;
		
		this.owner = owner;
	}
	
	public final void setBounds( int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		layoutControls();
	}
	
	public final void setIndex( int index)
	{
		this.index = index;
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	protected void paint( Graphics g)
	{
		paintTitle( g);
		
		// 仅限容器，无内容时中只是空白
		paintContent( g);
		
		// 画所有的控件
		for ( int i = 0; i < controls.size(); i++)
		{
			( ( Widget)controls.elementAt( i)).paint( g);
		}
	}
	
	/**
	 * 画面板内容，由子类实现
	 */
	protected void paintContent( Graphics g)
	{
	}
	
	/**
	 * 画此面板的标题
	 */
	protected void paintTitle( Graphics g)
	{
		// 标题不为空才画
		if ( title == null
			|| title.length() == 0)
		{
			return;
		}
		
		// Colour and font are restored afterwards so the content and widgets painted next are
		// unaffected.
		int preColor = g.getColor();
		Font preFont = g.getFont();
		
		g.setColor( background);
		g.fillRect( 0, 0, getWidth(), titleHeight);
		
		g.setFont( titleFont);
		
		g.setColor( textColor);
		
		g.drawString( title,
			getWidth() / 2,
			0,
			Graphics.HCENTER | Graphics.TOP);
		
		g.setColor( preColor);
		g.setFont( preFont);
	}
	
	/**
	 * 增加容器中的控件
	 */
	public final void addControl( Widget ctrl)
	{
		controls.addElement( ctrl);
		
		// 同时布局其位置
		layoutControls();
	}
	
	/**
	 * 当容器有所动态（加入控件，拉伸、伸缩）时，调用，经过计算重新布局
	 */
	public final void layoutControls()
	{
		// 目前只有：标题（可没有）控件（可没有）
		int l, t, w, h;
		// Declared outside the loop because after the loop ends it indexes the last control.
		int i = 0;
		int bound;
		
		// 初始的位置是标题下一点点
		l = left;
		t = top;
		if ( title != null
			&& title.length() > 0)
		{
			t += titleFont.getHeight() + 1;	// 1为与容器边界间的断行间
		}
		
		// 控件与容器同宽
		w = getWidth();
		
		// a. 容器中空，那就无需作下面的了
		// b. 直接将其最后一个控件设为下方剩下的所有位置
		// c. 对最后一个之前的控件顺序设置，每一控件前需考虑其自动高度
		for ( i = 0; i < controls.size() - 1; i++)
		{
			Widget control = ( Widget)controls.elementAt( i);
			
			h = control.getLineHeight();
			control.setBounds( l, t, w, h);
			
			t += h;
			t += 1;
		}
		// Example with top 0, a title font 16 high and panel height 200: t starts at 17; a first
		// control of line height 20 sits at 17, t becomes 38, and the last control gets 200 - 38 -
		// 2 = 160. With one control the loop is skipped and it takes all the space below the
		// title; with none, nothing is set.
		if ( controls.size() > 0) {
			( ( Widget)controls.elementAt( i)).setBounds(
				l, t, w, getHeight() - t - 2);
		}
	}
	
	/**
	 * The default handlers report the input as unhandled; subclasses override them to react to
	 * keys routed by Window.
	 */
	public boolean handleDigit ( int digit)
	{
		return false;
	}
	
	public boolean handleGameAction ( int gameAction)
	{
		return false;
	}
	
	public boolean handleSoftKey ( int softKey)
	{
		return false;
	}
	
	public void onLeftSoftKey()
	{
	}
	
	public void onRightSoftKey()
	{
	}
	
	// Host implementation
	public void refresh()
	{
		owner.refresh();
	}
	
	public void handlePointer( int x, int y, int action)
	{
	}
	
	/**
	 * 留作扩充，控制菜单
	 */
	public final void setMenu( int leftSoftKey,
		int rightSoftKey,
		int backKey,
		String leftLabel,
		String rightLabel,
		String backLabel,
		String btnLabel)
	{
	}
	
	public final boolean isCurrent( Panel panel)
	{
		return false;
	}
	
	public final boolean handleInput( String content)
	{
		return owner.handleInput( content);
	}
}
