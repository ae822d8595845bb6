/*
 * Holds an EXIF thumbnail; getImageBytes returns its JPEG bytes, or null when tag 0xF001 was never
 * set.
 */
package unnamed;

/**
 * EXIF目录中的缩略图: 标签0xF001为缩略图JPEG数据
 */
public final class ImageSection extends Directory {

	public static final int TAG_THUMBNAIL_DATA = 0xF001;

	public ImageSection() {
	}

	public final String getName() {
		return "Exif";
	}

	public final String getTagName(int tagType) {
		if (tagType == TAG_THUMBNAIL_DATA) {
			return "Thumbnail Data";
		}
		return super.getTagName(tagType);
	}

	public final byte[] getImageBytes() {
		return (byte[]) getObject(TAG_THUMBNAIL_DATA);
	}
}
