package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The home menu, each plugin opened from it, help and about, home from a page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeMenuTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
	}

	/** Back to the home menu as the pages' 回菜单 does (inner::return homepage). */
	static void home() throws Exception {
		if (AppConfig.state != 1) {
			// The dispatcher runs the same command a page's 回菜单 sends.
			CommandDispatcher.getInstance().handleRequest(new FormData("回菜单", 1, 1, 2, "inner::return homepage", "GET"));
		}
		assertTrue(ClientRun.waitState(1, 5000));
	}

	/** The start page's focused link "进入主菜单" opens the icon grid of the bundled home page. */
	@Test
	public void a_homeMenuFromStartPageLink() throws Exception {
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
		DialogManager d = AppConfig.dialogManager;
		assertEquals(8, d.itemCount);
		for (int i = 0; i < 8; i++)
			assertTrue(d.pluginIcons.elementAt(i) instanceof Image);
		assertEquals("地图浏览", d.pluginTitles.elementAt(0));
		// Six options entries; 退出系统 is the back item, not one of them.
		assertEquals(6, d.menu.itemList.size());
		assertEquals("退出系统", d.menu.backItem.title);
		// The home menu is the root: nothing to go back to.
		assertTrue(AppConfig.history.isEmpty());
	}

	/** Each plugin of the grid, opened with the arrows and FIRE, shows its page, form, map or photo list. */
	@Test
	public void b_eachPluginOpens() throws Exception {
		// Slots 0 (map) and 1 (photos) open other screens and are checked after the loop.
		String[] titles = {null, null, "本地搜索", "公交线路", "公交换乘", "车站查询", "路口查询", "路线规划"};
		for (int i = 2; i < titles.length; i++) {
			home();
			// Focus stays where the last visit left it, so the steps count from there.
			int focus = ((Integer) ClientRun.get(AppConfig.dialogManager, "focusIndex")).intValue();
			for (; focus < i; focus++)
				ClientRun.keys(new int[] {ClientRun.RIGHT});
			for (; focus > i; focus--)
				ClientRun.keys(new int[] {ClientRun.LEFT});
			ClientRun.keys(new int[] {ClientRun.FIRE});
			assertTrue(titles[i], ClientRun.waitPage(titles[i], 10000));
		}
		assertTrue(ClientRun.current() instanceof PageCanvas);
		home();
		// The loop ended on slot 7; six lefts bring focus to 1, the photo list.
		ClientRun.keys(new int[] {ClientRun.LEFT, ClientRun.LEFT, ClientRun.LEFT, ClientRun.LEFT, ClientRun.LEFT, ClientRun.LEFT});
		assertEquals(new Integer(1), ClientRun.get(AppConfig.dialogManager, "focusIndex"));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(5, 10000));
		home();
		// One more left reaches slot 0, the map.
		ClientRun.keys(new int[] {ClientRun.LEFT, ClientRun.FIRE});
		assertTrue(ClientRun.waitState(3, 10000));
		assertSame(AppState.mapCanvas, ClientRun.current());
	}

	/** 帮助 and 关于 of the options menu fetch the pages the home page names; 回菜单 goes home again. */
	@Test
	public void c_helpAndAbout() throws Exception {
		home();
		// 帮助 is four entries down the options menu.
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("帮助", 10000));
		assertNotNull(ClientRun.request("GET /servlet/Help"));
		home();
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.UP, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("关于", 10000));
		// FIRE on the 关于 page's focused link returns to the home menu.
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
	}
}
