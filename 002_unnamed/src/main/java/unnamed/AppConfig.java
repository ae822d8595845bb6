package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application's global state and settings, one field per value.
 */
public final class AppConfig {
	/** The running MIDlet. */
	public static MIDlet midlet = null;
	public static Display display = null;

	/** Screens. */
	public static ScreenManager screenManager = null;
	public static DialogManager dialogManager = null;
	public static PageCanvas pageCanvas = null;

	/** Shown screen: 1 home menu, 2 markup page, 3 map, 4 welcome, 5 photo list. */
	public static int state = 4;
	/** Back history: page bytes, map params or "photo"; at most 30 entries. */
	public static Vector history = new Vector(30);
	/** Images by resource name, e.g. "/Bus.png". */
	public static Hashtable imageCache = new Hashtable(40);

	/** Screen geometry. */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/** Height of the title bar (title.png). */
	public static int topBarHeight = 26;
	/** Height of the bottom menu bar (menu.png). */
	public static int bottomBarHeight = 26;
	/** Width of the bottom menu bar's command area. */
	public static int commandBarWidth = 144;
	/** Width of the progress gauge. */
	public static int gaugeWidth = 100;
	/** Left/right page margin, 5% of the screen width. */
	public static int margin = 12;
	/** Top page padding, 1% of the screen height. */
	public static int topPadding = 3;
	/** Page margins set by body marginwidth/marginheight. */
	public static int marginWidth = 0;
	public static int marginHeight = 0;
	/** Extra offset when a page is scrolled back to its top. */
	public static int scrollStep = 3;
	/** Key code of the FIRE (select) key. */
	public static int okKeyCode = -5;

	/** Main (page) server. */
	public static String defaultMainUrl = "127.0.0.1";
	public static String defaultMainPort = "8080";
	public static String mainUrl = defaultMainUrl;
	public static String mainPort = defaultMainPort;
	/** Map server. */
	public static String defaultMapUrl = "127.0.0.1";
	public static String defaultMapPort = "8081";
	public static String mapUrl = defaultMapUrl;
	public static String mapPort = defaultMapPort;
	/** Connection mode: 0 cmnet (direct), 1 cmwap (through the gateway). */
	public static byte connMode = 0;
	/** The cmwap gateway. */
	public static String gatewayHost = "10.0.0.172";
	public static String gatewayPort = "80";
	/** Path prefix (context root) put before every server path. */
	public static String baseUrl = "";
	/** Server path of the start page, also the name of the bundled home page resource. */
	public static String homePath = "/homepage.xml";
	/** Paths fetched as a stream request. */
	public static String streamPathA = "/servlet/StreamA";
	public static String streamPathB = "/servlet/StreamB";
	/** Path prefix of plugin icon downloads. */
	public static String iconBasePath = "";
	/** Coordinate correction service. */
	public static String coordsUrl = "/servlet/Coords";
	public static String defaultCityUrl = "/servlet/City";
	public static String userAgent = "SonyEricssonC702c Profile/MIDP-2.0 Configuration/CLDC-1.1";
	public static String imeiKey = "com.sonyericsson.imei";
	public static String cyName = "北京";
	public static String version = "1.0.3";
	/** Text put in place of "%v" in font text. */
	public static String placeholderValue = null;
	/** Default item style: width %, foreground hex, background hex. */
	public static String[] defaultStyle = {"90", "000000", "FFFFFF"};
	/** Bytes received from the network. */
	public static long bytesReceived = 0;

	/** Photos. */
	public static String defaultPhotoPath = "root1/";
	public static String photoPath = defaultPhotoPath;
	public static int photoIndex = 0;

	/** Map. */
	public static int cursorWidth = 0;
	public static int cursorHeight = 0;
	/** Map point under the cursor (also the viewport centre after a pan or GPS re-centring). */
	public static int targetX = 0;
	public static int targetY = 0;
	/** Fills map areas not covered by tiles. */
	public static int backgroundColor = 0xEEEEEE;
	/** Key '0' switches GPS tracking. */
	public static int gpsKey = 48;
	/** Key '*' switches the photo mode. */
	public static int photoKey = 42;

	private AppConfig() {}
}
