/*
 * Lets one ByteArrayInputStream be reused over new arrays; setBuffer rewinds to position zero.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * <code>ByteArrayInputStream</code> 的简易扩充
 * 增加重复利用的缓存器
 */
public final class RecordReader extends ByteArrayInputStream {

	public RecordReader(final byte [] buf) {
		super(buf);
	}

	/**
	 * 设置缓存，不用重新实例化
	 * @param buf 指向一份新的数据
	 */
	public final void setBuffer(final byte [] buf) {
		// The mark is left unchanged.
		pos = 0;
		count = buf.length;
		this.buf = buf;
	}
}
