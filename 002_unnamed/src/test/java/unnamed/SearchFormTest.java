package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Server;

/** The native search form: keyword and radius choice sent, results shown; a slow answer times out. */
public class SearchFormTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	@Test
	public void radiusChoiceAndTimeout() throws Exception {
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("本地搜索", 10000));
		SearchForm form = (SearchForm) ClientRun.current();
		assertEquals("请选择搜索半径", form.choiceGroup.getLabel());
		assertEquals(3, form.choiceGroup.size());
		// Index 1 is 2公里, which the request carries as radius=2000.
		assertEquals("2公里", form.choiceGroup.getString(1));
		form.keywordField.setString("餐饮");
		form.choiceGroup.setSelectedIndex(1, true);
		ClientRun.command("搜索");
		assertTrue(ClientRun.waitMenu("地图：必胜客西二旗店", 10000));
		String sent = ClientRun.request("POST /servlet/LocalSearch");
		assertTrue(sent, sent.indexOf("keyword=餐饮") > 0 && sent.indexOf("radius=2000") > 0);
		assertEquals("搜索结果", AppConfig.pageCanvas.getTitle());

		// back to the form; this time the server answers too late
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitPage("本地搜索", 5000));
		form = (SearchForm) ClientRun.current();
		// A 4 s server delay with maxProgress lowered to 15: the timeout text must show as the
		// form's last item within 3.5 s, before the answer comes.
		form.maxProgress = 15;
		Server.delay = 4000;
		form.keywordField.setString("餐饮");
		ClientRun.command("搜索");
		final SearchForm shown = form;
		assertTrue(ClientRun.waitFor(3500, new ClientRun.Check() {
			public boolean ok() {
				return shown.get(shown.size() - 1) instanceof StringItem
						&& "GPRS信号弱，网络链接超时，请稍候再试".equals(((StringItem) shown.get(shown.size() - 1)).getText());
			}
		}));
		// 3.5 s plus 1.5 s passes the 4 s delay, so the late answer has arrived and must not
		// replace the form.
		Thread.sleep(1500);
		assertSame(form, ClientRun.current());
		Server.delay = 0;
	}
}
