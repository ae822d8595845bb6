package unnamed;

/**
 * 地图上的一个定位点
 */
public final class GeoPoint {

	/** 当前POI点的经度坐标  */
	public int x;

	/** 当前POI点的纬度坐标  */
	public int y;

	/** POI点的地点名字  */
	public String label = "";

	/** POI点的地点描述  */
	public String focus = "";

	/**
	 * 默认构造函数
	 */
	public GeoPoint() {

	}

	/**
	 *	构造函数：用于描述定位点的三要素（经度、纬度、地点名字）
	 *	@param  lng: 当前POI点的经度坐标
	 * 	@param  lat: 当前POI点的纬度坐标
	 * 	@param  name: POI点的地点名字（未使用，名字被置为null）
	 */
	public GeoPoint(final int lng, final int lat, final String name) {
		// lng becomes x and lat becomes y.
		this.x = lng;
		this.y = lat;
		// The name argument is ignored. label becomes null rather than "", and toString then
		// prints "null".
		this.label = null;
	}

	/**
	 * 输出POI信息
	 * @return 返回POI点的信息
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer(64);
		sb.append("POI");
		sb.append(" ");
		sb.append(" lng=");
		sb.append(x);
		sb.append(" ; lat=");
		sb.append(y);
		sb.append(" ; name=");
		sb.append(label);
		sb.append(" ; focus=");
		sb.append(focus);
		sb.append(" ");
		return sb.toString();
	}
}
