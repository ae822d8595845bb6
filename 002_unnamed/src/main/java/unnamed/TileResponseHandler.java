/*
 * Handles one tile download result: a 200 response is decoded, attached to the tile, shown and
 * cached in memory, then optionally persisted, while a 404 shows a placeholder image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 处理下载后的地图图片数据
 *
 */
public final class TileResponseHandler{
	protected MapCanvas map= null;
	private MapDownloadEntry tile= null;
			
	public TileResponseHandler(MapCanvas map, MapDownloadEntry tile) {
		this.map= map;
		this.tile= tile;
	} 
	
	public final void onTileLoaded(byte[] data, boolean store, int responseCode)
	{
		try{
			if(responseCode == 200) {
				Image img=Image.createImage(data, 0, data.length);  
				//为地图块设置图片
				this.tile.icon= img;
				//通知地图图片已加载
				map.onImageLoaded(this.tile);
				//tile内存缓存
				ImageCache.getInstance().cacheImage(this.tile.key, img);
			}else if(responseCode==404){
				//找不到文件
			  	this.tile.icon= (Image) AppConfig.imageCache.get("/nomap.png");
			  	map.onImageLoaded(this.tile);
			}
		}catch(Exception e){
			//无法解码的数据不写入缓存
			store= false;
			e.printStackTrace();
		}
		// Only decodable 200 responses with store set reach the persistent byte cache.
		if(store && responseCode == 200){
			//把下载得到的原始数据写入缓存
			ImageCache.getInstance().storeBytes(this.tile.key, data);
	    }
		System.gc();
	}
}
