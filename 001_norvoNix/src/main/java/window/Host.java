/*
 * Contract implemented by Panel and Window for repainting, pointer input, soft-key menus, checking
 * which panel is current and passing text input between components.
 */
package window;

/**
 * 窗口显示相应接口，包括刷新显示、输入处理
 * 两个实现：<code>Panel</code>, <code>Window</code>
 *
 */
public interface Host
{
	/**
	 * 刷新本主机下所有组件的重画
	 */
	public void refresh();
	
	public void handlePointer ( int x, int y, int action);
	
	/**
	 * 为整个窗口设置菜单
	 */
	public void setMenu( int leftSoftKey,
						int rightSoftKey,
						int backKey,
						String leftLabel,
						String rightLabel,
						String backLabel,
						String btnLabel);
	
	/**
	 * 某一面板是否为当前
	 */
	public boolean isCurrent( Panel panel);
	
	/**
	 * 处理各组件之间段消息传递
	 */
	public boolean handleInput( String content);
}
