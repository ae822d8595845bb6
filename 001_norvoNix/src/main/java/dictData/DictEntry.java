package dictData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import data.TextItem;

/**
 * Dictionary entry
 */
public final class DictEntry extends TextItem
{
	private int type = 0;
	private int page = 0;
	private int line = 0;
	private String word;
	
	public DictEntry(String word)
	{
		this.word = word;
	}
	
	public DictEntry(String word, int type, int page, int line)
	{
		this.word = word;
		this.type = type;
		this.page = page;
		this.line = line;
	}
	
	/**
	 * Get the string of the text item
	 * @return the string
	 */
	public final String getText()
	{
		return word;
	}
	
	/**
	 * Get the dictionary of word entry
	 * @return the type, 0 for ec, 1 for ce
	 */
	public final int getType()
	{
		return type;
	}
	
	/**
	 * Get the page of word entry
	 * @return the page
	 */
	public final int getPage()
	{
		return page;
	}
	
	/**
	 * Get the line
	 * @return the line within the page
	 */
	public final int getLine()
	{
		return line;
	}
	
	/**
	 * Read a word entry from data stream
	 * @param dis data input stream
	 * @return false if the word read is empty or the record is cut short, true otherwise
	 */
	public final boolean read(DataInputStream dis)
	{
		try
		{
			// The field order must match toBytes: word, then type, page and line.
			word = dis.readUTF();
			if (word == null || word.length() == 0)
			{
				// An empty word stops before the integers are read, leaving type, page and line as
				// they were.
				return false;
			}
			type = dis.readInt();
			page = dis.readInt();
			line = dis.readInt();
		}
		catch (IOException ex)
		{
			// A stream that ends inside the record also returns false. Fields read before that
			// point keep their new values.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Get the byte array of the word
	 * @return byte array
	 */
	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			// Any IOException is ignored, and whatever was written so far is returned.
			dos.writeUTF(word);
			dos.writeInt(type);
			dos.writeInt(page);
			dos.writeInt(line);
		}
		catch (IOException ex)
		{
		}
		
		return baos.toByteArray();
	}
}
