/*
 * Works out which 200-pixel map tiles cover a view of the given size around a center point and
 * loads each one. A tile comes from ImageCache when present, otherwise a MapDownloadTask is queued
 * on NetworkManager. Rows are taken from the farthest inward on each side, with each row's side
 * tiles before its own tile, and the center tile is loaded last.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 地图瓦片的渲染类，让地图自动下载瓦片
 */
public final class MapRenderer {

	/** 地图Canvas对象 */
	private MapCanvas map = null;

	/**
	 * 构造函数
	 * @param map 地图画布
	 */
	public MapRenderer(final MapCanvas map) {
		this.map = map;
	}

	/**
	 * 加载地图瓦片
	 * @param center 地图中心点
	 * @param width 呈现的宽度
	 * @param height 呈现的高度
	 * @param zoom 缩放等级
	 */
	public final void render(final GeoPoint center, final int width, final int height, final int zoom) {
		String skey = null;
		skey = GeoUtil.tileKey(center.x, center.y, zoom);
		MapDownloadEntry tileEntry = new MapDownloadEntry(GeoUtil.tileKey(center.x, center.y, zoom));

		//当前方向上应该需要取的区块差
		int xOffset = 0, yOffset = 0;
		//图片左上角到我们指定点的像素距离
		int px = GeoUtil.offsetInTileX(center.x, zoom);
		int py = GeoUtil.offsetInTileY(center.y, zoom);
		//地图左上角到GeoPoint的X、Y像素距离
		int pxOff = width / 2 - px;
		int pyOff = height / 2 - py;

		//以View的中心点计算各方向的区块数（区块边长200像素）
		pyOff = (int) Math.ceil((double) pyOff / 200.0);
		// Example: a 240x320 view with the center 50 px across and 80 px down its tile gives pyOff
		// = ceil(80/200) = 1, yOffset = ceil(40/200) = 1, pxOff = ceil(70/200) = 1 and xOffset =
		// ceil(-30/200) = 0. A zero or negative count skips its loop.
		xOffset = (int) Math.ceil((double) (width / 2 - (200 - px)) / 200.0);
		pxOff = (int) Math.ceil((double) pxOff / 200.0);
		yOffset = (int) Math.ceil((double) (height / 2 - (200 - py)) / 200.0);

		byte direction = 0;
		//上边的所有区块
		direction = 1;
		// yOffset rows use direction 1 and pyOff rows use direction 0, each counted out from the
		// center tile's key.
		while (yOffset > 0) {
			skey = GeoUtil.neighbor(tileEntry.key, direction, yOffset);
			loadTileRing(skey, pxOff, xOffset);
			MapDownloadEntry curTile = new MapDownloadEntry(skey);
			loadTile(curTile);
			--yOffset;
		}
		//下边的所有区块
		direction = 0;
		while (pyOff > 0) {
			//取得pyOff之前的区块key值
			skey = GeoUtil.neighbor(tileEntry.key, direction, pyOff);
			//取得pyOff之前各方的pyOff圈的区块
			loadTileRing(skey, pxOff, xOffset);
			//取得位于pyOff之前的区块
			MapDownloadEntry curTile = new MapDownloadEntry(skey);
			loadTile(curTile);
			--pyOff;

		}
		//加载中心点两侧的区块
		loadTileRing(tileEntry.key, pxOff, xOffset);
		//加载中心点区块
		loadTile(tileEntry);

	}

	/**
	 * 加载地图圆环
	 * @param key 键值
	 * @param westCount 方向2上的区块数
	 * @param eastCount 方向3上的区块数
	 */
	private void loadTileRing(final String key, final int westCount, final int eastCount) {
		// 以当前区块为中心向外扩散的同心圆的效果
		// 由外向内加载左右两边的图块
		int xRingSpread = westCount;
		String skey = null;
		byte direction = 0;
		while (xRingSpread > 0) {
			direction = 2;
			skey = GeoUtil.neighbor(key, direction, xRingSpread);	
			MapDownloadEntry preTile = new MapDownloadEntry(skey);
			loadTile(preTile);
			--xRingSpread;
		}
		int yRingSpread = eastCount;
		while (yRingSpread > 0) {
			direction = 3;
			skey = GeoUtil.neighbor(key, direction, yRingSpread);	
			MapDownloadEntry preTile = new MapDownloadEntry(skey);
			loadTile(preTile);
			--yRingSpread;
		}
	}

	/**
	 * 加载地图块的响应量
	 * @param tile 地图块
	 */
	private void loadTile(final MapDownloadEntry tile) {
		TileResponseHandler resp = new TileResponseHandler(map, tile);
		//从缓存中取出
		Image img = null;
		ImageCache iCache = ImageCache.getInstance();

		//从缓存里取
		img = iCache.getCachedImage(tile.key);
		// A cache hit reports the tile to the map at once, on the calling thread, without any
		// network request.
		if (img != null) {
			tile.icon = img;

			resp.map.onImageLoaded(tile);
			return;
		}

		//创建下载区块的任务
		MapDownloadTask downloadTask = new MapDownloadTask(resp, tile.key);
		NetworkManager manager = NetworkManager.getInstance();
		manager.enqueue(downloadTask);
	}
}
