package window;

import ctrl.Widget;

/**
 * 自定义接口，处理控件发来的事件
 *
 */
public interface ControlListener
{
	/**
	 * 处理控件中事件
	 */
	public boolean handleControl( Widget ctrl);
	
	/**
	 * 当需要刷新显示时调用
	 */
	public void refresh();
}
