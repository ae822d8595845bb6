package unnamed;

/**
 * 地图显示参数: 视口、缩放级别、标注点、路线与路径规划参数
 */
public final class MapParams {

	/** 地图缓存宽度 (屏幕宽 + 80) */
	public int width = AppConfig.screenWidth + 80;

	/** 地图缓存高度 (地图区高 + 80) */
	public int height = AppConfig.screenHeight - AppConfig.bottomBarHeight - AppConfig.topBarHeight + 80;

	/** 缩放级别 0..14, 见DistanceTable */
	public int zoom = 1;

	/** 视口中心大地坐标 */
	public GeoPoint center = null;

	/** 原始POI点 (标注, 到targetPoint连线的起点) */
	public GeoPoint mapOrigin = null;

	/** 第二个标注点 */
	public GeoPoint targetPoint = null;

	/** 路线 */
	public MapLine route = null;

	/** 地图上显示的GPS照片 */
	public MapPoint photo = null;

	/** true: 中心点与缩放级别取自上次保存的视图 */
	public boolean restoreView = false;

	/** 没有POI时不画标注 */
	public boolean hideLabels = false;

	/** 请求来源, 作为entry参数发送 */
	public String source = "other";

	public String carRoute = "";
	/**
	 * Route options are sent as strings; an empty string is the default.
	 */
	public String busRoute = "";
	public String startFirst = "";
	public String endFirst = "";
	public String startGuider = "";
	public String endGuider = "";

	/** 图像右移px像素: 视口西移 */
	public final void panRight(int px) {
		// scaleDistance turns pixels into coordinate units at the current zoom. center must be set
		// before any pan, since it starts null.
		center.x -= MapScale.scaleDistance(zoom, px);
	}

	/** 图像左移px像素: 视口东移 */
	public final void panLeft(int px) {
		center.x += MapScale.scaleDistance(zoom, px);
	}

	/** 图像下移px像素: 视口北移 */
	public final void panDown(int px) {
		center.y += MapScale.scaleDistance(zoom, px);
	}

	/** 图像上移px像素: 视口南移 */
	public final void panUp(int px) {
		center.y -= MapScale.scaleDistance(zoom, px);
	}
}
