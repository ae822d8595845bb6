package unnamed;

import java.util.Vector;

/**
 * A command: its label, target URL, owning screen and request params.
 */
public final class FormData {
	/** Label shown in the menu. */
	public String title = null;
	public String alias = null;
	/** 1 shown directly on a soft key, 3 an options-menu entry. */
	public int kind = 0;
	public int level = 0;
	/** Owning screen: 1 home menu, 2 page, 3 map. */
	public int type = 0;
	/** "http::path" or "inner::command|key:value...". */
	public String url = null;
	/** The HTTP method (GET/POST). */
	public String method = null;
	/** Map centre point. */
	public GeoPoint position = null;
	/** Map target point. */
	public GeoPoint anchorPoint = null;
	public MapLine routeLine = null;
	public MapCanvas owner = null;
	/** Main menu entry of a sub-menu entry. */
	public FormData previousForm = null;
	/**
	 * When non-empty, BlankItem opens these entries as a sub-menu instead of running this entry.
	 */
	public Vector subMenus = null;
	/**
	 * Names and values are parallel lists. setParamName and setParamValue must be called in pairs
	 * so that index i of each matches.
	 */
	private Vector paramNames = new Vector(4);
	private Vector paramValues = new Vector(4);

	public FormData(String title, int kind, int level, int type, String url) {
		this(title, null, kind, level, type, url, null);
	}

	public FormData(String title, int kind, int level, int type, String url, String method) {
		this(title, null, kind, level, type, url, method);
	}

	public FormData(String title, String alias, int kind, int level, int type, String url) {
		this(title, alias, kind, level, type, url, null);
	}

	/**
	 * Every other constructor ends here, leaving alias or method null when not given.
	 */
	public FormData(String title, String alias, int kind, int level, int type, String url, String method) {
		this.title = title;
		this.alias = alias;
		this.kind = kind;
		this.level = level;
		this.type = type;
		this.url = url;
		this.method = method;
	}

	/** Param names, in order. */
	public Vector keys() {
		return paramNames;
	}

	/** Param values (String or FormItem), in order. */
	public Vector values() {
		return paramValues;
	}

	public void setParamName(String key) {
		paramNames.addElement(key);
	}

	public void setParamValue(Object value) {
		paramValues.addElement(value);
	}

	/** Clears the params. */
	public void reset() {
		paramNames.removeAllElements();
		paramValues.removeAllElements();
	}
}
