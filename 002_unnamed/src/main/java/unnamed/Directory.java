/*
 * Stores tag values by tag number and keeps a Tag per number in first-set order; subclasses supply
 * names and descriptions.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * EXIF目录基类 (metadata-extractor的Directory): 标签号到值的表
 */
public abstract class Directory {

	private final Hashtable values = new Hashtable();

	/** 各标签, Tag, 按读入顺序 */
	private final Vector tags = new Vector();

	public final void setObject(int tagType, Object value) {
		Integer key = new Integer(tagType);
		// A Tag is added only on the first set of a number, so resetting replaces the value
		// without duplicating or moving its entry.
		if (!values.containsKey(key)) {
			tags.addElement(new Tag(tagType, this));
		}
		values.put(key, value);
	}

	public final Object getObject(int tagType) {
		return values.get(new Integer(tagType));
	}

	public final Vector entries() {
		return tags;
	}

	public abstract String getName();

	public String getTagName(int tagType) {
		return "Unknown tag (0x" + Integer.toHexString(tagType) + ")";
	}

	/** 标签值的描述, 子类可给出特定格式 */
	public String getDescription(int tagType) {
		return getValueString(tagType);
	}

	/** 标签值的文本: 字符串、整数、整数组或分数组以空格分隔, 字节组给出长度 */
	public final String getValueString(int tagType) {
		Object o = getObject(tagType);
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return "[" + ((byte[]) o).length + " bytes]";
		}
		StringBuffer sb = new StringBuffer();
		// Integer arrays join with spaces, so {1, 2} becomes "1 2".
		if (o instanceof int[]) {
			int[] a = (int[]) o;
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(a[i]);
			}
			return sb.toString();
		}
		if (o instanceof Fraction[]) {
			Fraction[] a = (Fraction[]) o;
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(a[i].toString());
			}
			return sb.toString();
		}
		return o.toString();
	}
}
