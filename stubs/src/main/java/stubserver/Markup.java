// Stand-in for the map/portal client's real server: writes the markup pages the client's
// HtmlRenderer (002_unnamed, unnamed.HtmlRenderer) reads: title, links, text, hidden inputs,
// menus with their postfields, <poi> and <map-line>.
package stubserver;

import java.io.UnsupportedEncodingException;

final class Markup {

	private final StringBuffer page = new StringBuffer(2048);
	private int ids = 0;
	private boolean focused = false;

	/** A page; isForm makes it the client's native search form. */
	Markup(String title, boolean isForm) {
		page.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<page><title>").append(esc(title)).append("</title>\n");
		page.append(isForm ? "<body isForm=\"yes\">\n" : "<body marginwidth=\"4\" marginheight=\"2\">\n");
	}

	/** A page that only sends the client on to url (body redirect). */
	Markup(String title, String redirect) {
		page.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<page><title>").append(esc(title)).append("</title>\n");
		page.append("<body redirect=\"").append(esc(redirect)).append("\">\n");
	}

	static String esc(String s) {
		StringBuffer b = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				b.append("&amp;");
			} else if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '"') {
				b.append("&quot;");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private String nextId(String prefix) {
		ids++;
		return prefix + ids;
	}

	private void attr(String name, String value) {
		page.append(' ').append(name).append("=\"").append(esc(value)).append('"');
	}

	/** A link; the first one of a page gets the focus. */
	void link(String title, String href) {
		page.append("<a");
		attr("id", nextId("a"));
		attr("title", title);
		attr("href", href);
		attr("method", "GET");
		if (!focused) {
			attr("focus", "yes");
			focused = true;
		}
		page.append("/>\n");
	}

	void text(String text) {
		page.append("<font size=\"SIZE_SMALL\">").append(esc(text)).append("</font>\n");
	}

	void bold(String text) {
		page.append("<font size=\"SIZE_MEDIUM\" type=\"TYPE_BOLD\">").append(esc(text)).append("</font>\n");
	}

	void rule() {
		page.append("<br height=\"2\" type=\"line\"/>\n");
	}

	/** A hidden input; returns its id for postfield. */
	String hidden(String value) {
		String id = nextId("h");
		page.append("<input type=\"hidden\"");
		attr("id", id);
		attr("value", value);
		page.append("/>\n");
		return id;
	}

	/** A text input; returns its id for postfield. */
	String input(String label, String value) {
		String id = nextId("t");
		page.append("<input type=\"text\"");
		attr("id", id);
		attr("label", label);
		attr("length", "20");
		attr("value", value);
		page.append("/>\n");
		return id;
	}

	/** The radius choice of a native search form, with its hidden value (replaced by the choice). */
	String radius() {
		page.append("<radio id=\"").append(nextId("r")).append("\"><option value=\"1000\">1公里</option>"
				+ "<option value=\"2000\">2公里</option><option value=\"3000\">3公里</option></radio>\n");
		return hidden("1000");
	}

	void leftMenu(String name, String action) {
		page.append("<leftmenu");
		attr("name", name);
		attr("action", action);
		page.append("/>\n");
	}

	void rightMenu(String name, String action, String method) {
		page.append("<rightmenu");
		attr("name", name);
		attr("action", action);
		attr("type", "main");
		attr("method", method);
		page.append("/>\n");
	}

	/** A sub-menu entry of the last main menu entry. */
	void subMenu(String name, String action) {
		page.append("<rightmenu");
		attr("name", name);
		attr("action", action);
		attr("type", "sub");
		page.append("/>\n");
	}

	void postfield(String id, String name) {
		page.append("<postfield");
		attr("id", id);
		attr("name", name);
		page.append("/>\n");
	}

	/**
	 * The map centre of the last menu (its FormData.position: HtmlRenderer takes a poi whose name holds
	 * "中心点" as the centre, also the point set startpoint/endpoint and describe info send).
	 */
	void centre(String name, int lon, int lat) {
		poi(name + "（中心点）", lon, lat);
	}

	/** A map-line vertex, or else the second point of the last menu (FormData.anchorPoint: a line and a label). */
	void poi(String name, int lon, int lat) {
		page.append("<poi");
		attr("lon", String.valueOf(lon));
		attr("lat", String.valueOf(lat));
		attr("name", name);
		page.append("/>\n");
	}

	/** A route of the last menu: solid (bus) or dotted (on foot), its vertices given with poi. */
	void beginLine(boolean solid) {
		page.append("<map-line");
		attr("id", nextId("L"));
		attr("line-style", solid ? "real" : "broken");
		attr("line-color", solid ? "#0000FF" : "#3366CC");
		page.append(">\n");
	}

	void endLine() {
		page.append("</map-line>\n");
	}

	byte[] bytes() {
		try {
			return (page.toString() + "</body></page>\n").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
