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
	private int frequency = 0;
	private int level = 0;
	private int offset = 0;
	private String word;
	
	public DictEntry(String word)
	{
		this.word = word;
	}
	
	public DictEntry(String word, int frequency, int level, int offset)
	{
		this.word = word;
		this.frequency = frequency;
		this.level = level;
		this.offset = offset;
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
	 * Get the frequency of word entry
	 * @return the frequency
	 */
	public final int getFrequency()
	{
		return frequency;
	}
	
	/**
	 * Get the level of word entry
	 * @return the level
	 */
	public final int getLevel()
	{
		return level;
	}
	
	/**
	 * Get the offset
	 * @return the offset
	 */
	public final int getOffset()
	{
		return offset;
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
			word = dis.readUTF();
			if (word == null || word.length() == 0)
			{
				return false;
			}
			frequency = dis.readInt();
			level = dis.readInt();
			offset = dis.readInt();
		}
		catch (IOException ex)
		{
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
			dos.writeUTF(word);
			dos.writeInt(frequency);
			dos.writeInt(level);
			dos.writeInt(offset);
		}
		catch (IOException ex)
		{
		}
		
		return baos.toByteArray();
	}
}
