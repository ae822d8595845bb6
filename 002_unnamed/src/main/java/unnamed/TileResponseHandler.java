package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 处理下载后的地图图片数据
 *
 */
public final class TileResponseHandler{
	protected MapCanvas map= null;
	private MapDownloadEntry point= null;
			
	public TileResponseHandler(MapCanvas map, MapDownloadEntry point) {
		this.map= map;
		this.point= point;
	} 
	
	public final void onTileLoaded(byte[] data, boolean offlineMode, int responseCode)
	{
		try{
			if(responseCode == 200) {
				Image img=Image.createImage(data, 0, data.length);  
				//为地图块设置图片
				this.point.icon= img;
				//通知地图图片已加载
				map.onImageLoaded(this.point);
				//tile内存缓存
				ImageCache.getInstance().cacheImage(this.point.label, img);
			}else if(responseCode==404){
				//找不到文件
			  	this.point.icon= (Image) AppConfig.imageCache.get("/nomap.png");
			  	map.onImageLoaded(this.point);
			}
		}catch(Exception e){
			//无法解码的数据不写入缓存
			offlineMode= false;
			e.printStackTrace();
		}
		if(offlineMode && responseCode == 200){
			//把下载得到的原始数据写入缓存
			ImageCache.getInstance().storeBytes(this.point.label, data);
	    }
		System.gc();
	}
}
