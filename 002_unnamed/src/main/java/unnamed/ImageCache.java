/*
 * Keeps up to twelve decoded images in memory by tile key, and passes raw tile bytes to and from
 * MapRmsManager after parsing the key as a long. getInstance must run before cacheImage or
 * getCachedImage, because only the private constructor creates the two static vectors, whose
 * entries pair up by index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 图片缓存字节管理器
 */
public final class ImageCache
        implements Runnable {
    private static final int CACHE_SIZE = 12;

    private static ImageCache instance = null;

    private static Vector images = null;

    private static Vector keys = null;

    private ImageCache() {
        images = new Vector(CACHE_SIZE);
        keys = new Vector(CACHE_SIZE);
    }

    /**
     * 获取图片缓存实例
     *
     * @return 缓存字节实例
     */
    public static ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public final void run() {
    }

    /**
     * 添加字节信息到存储
     *
     * @param key   瓦片键
     * @param bytes 字节数组
     */
    public static void storeBytes(String key, byte bytes[]) {
        // The key must be a decimal number; otherwise Long.parseLong throws NumberFormatException.
        MapRmsManager.getInstance().enqueue(new Long(Long.parseLong(key)), bytes);
    }

    /**
     * 从存储中提取字节
     *
     * @param key 瓦片键
     * @return 字节数组
     */
    public static byte[] loadBytes(String key) {
        return MapRmsManager.getInstance().getData(new Long(Long.parseLong(key)));
    }

    /**
     * 添加图片到缓存
     *
     * @param key   瓦片键
     * @param image 图片
     */
    public static void cacheImage(String key, Image image) {
        if (image == null) {
            return;
        }
        // When full, the entry at index 0 is dropped, so eviction is first-in first-out regardless
        // of use; a repeated key is appended again and lookup returns the earlier copy.
        if (keys.size() == CACHE_SIZE) {
            images.removeElementAt(0);
            keys.removeElementAt(0);
        }
        images.addElement(image);
        keys.addElement(key);
    }

    /**
     * 获取图片缓存
     *
     * @param key 瓦片键
     * @return 图片
     */
    public static Image getCachedImage(String key) {
        int i = keys.indexOf(key);
        if (i >= 0)
            return (Image) images.elementAt(i);
        return null;
    }
}
