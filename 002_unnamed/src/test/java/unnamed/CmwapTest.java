package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cmwap mode: every request goes as a GET through the gateway (the isomap.gateway setting, pointed at the stand-in) with X-Online-Host. */
public class CmwapTest {
	@BeforeClass
	public static void start() throws Exception {
		// Set before start so the very first request already goes through the gateway.
		AppConfig.connMode = 1;
		ClientRun.start();
	}

	@Test
	public void throughTheGateway() throws Exception {
		assertTrue(ClientRun.waitMenu("帮助", 15000));
		String host = "gw=127.0.0.1:" + ClientRun.server.mainPort();
		// X-Online-Host carries the main host and port, as OffsetRequest fills it.
		assertTrue(ClientRun.request("/homepage.xml").endsWith(host));
		// the home menu's city setting (a POST in cmnet) goes as a GET with its params in the query
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("城市设定", 10000));
		// Gateway mode turns the POST into a GET with the same parameters.
		assertEquals("GET /servlet/ProvList {cityPostUrl=/servlet/City} " + host, ClientRun.request("ProvList"));
	}
}
