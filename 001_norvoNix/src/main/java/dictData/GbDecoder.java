/*
 * Turns a byte buffer of two-byte encoded text into chars. The constructor fills a static table
 * once from a bundled resource, and every later instance shares it, so an instance must be
 * constructed before decode is used. decode walks the bytes: a byte below 0x80 becomes one char,
 * and any other byte starts a pair. A pair is looked up by computed index in the table; if the
 * index is out of range, the pair is searched in specialKeys, whose positions match specialChars,
 * and a space is written when nothing matches.
 */
package dictData;

import java.io.IOException;
import java.io.InputStream;

public final class GbDecoder
{
  /**
   * Static and shared by all instances; entry p holds the char for computed index p in decode.
   */
  private static short[] gbTable;
  // GB2312 byte pairs outside the table, mapped to specialChars by index
  private static char[][] specialKeys = {
    {'\u00a1', '\u00a1'}, {'\u00a1', '\u00a2'},{'\u00a1', '\u00a3'}, {'\u00a1', '\u00aa'}, {'\u00a1', '\u00ab'}, {'\u00a1', '\u00ac'}, {'\u00a1', '\u00ad'}, {'\u00a1', '\u00ae'},
    {'\u00a1', '\u00af'}, {'\u00a1', '\u00b0'},
    {'\u00a1', '\u00b1'}, {'\u00a1', '\u00b2'}, {'\u00a1', '\u00b3'}, {'\u00a1', '\u00b4'}, {'\u00a1', '\u00b5'}, {'\u00a1', '\u00b6'}, {'\u00a1', '\u00b7'}, {'\u00a1', '\u00b8'}, {'\u00a1', '\u00b9'}, {'\u00a1', '\u00ba'}, {'\u00a1', '\u00bb'}, {'\u00a1', '\u00bc'}, {'\u00a1', '\u00bd'}, {'\u00a1', '\u00be'}, {'\u00a1', '\u00bf'}, {'\u00a1', '\u00c0'}, {'\u00a1', '\u00c1'}, {'\u00a1', '\u00c2'}, {'\u00a1', '\u00c3'}, {'\u00a1', '\u00c4'}, {'\u00a1', '\u00c5'}, {'\u00a1', '\u00c6'}, {'\u00a1', '\u00c7'}, {'\u00a1', '\u00c8'}, {'\u00a1', '\u00c9'}, {'\u00a1', '\u00ca'}, {'\u00a1', '\u00cb'}, {'\u00a1', '\u00cc'}, {'\u00a1', '\u00cd'}, {'\u00a1', '\u00ce'}, {'\u00a1', '\u00cf'}, {'\u00a1', '\u00d0'}, {'\u00a1', '\u00d1'}, {'\u00a1', '\u00d2'}, {'\u00a1', '\u00d3'}, {'\u00a1', '\u00d4'}, {'\u00a1', '\u00d5'}, {'\u00a1', '\u00d6'}, {'\u00a1', '\u00d7'}, {'\u00a1', '\u00d8'}, {'\u00a1', '\u00d9'}, {'\u00a1', '\u00da'}, {'\u00a1', '\u00db'}, {'\u00a1', '\u00dc'}, {'\u00a1', '\u00dd'}, {'\u00a1', '\u00de'}, {'\u00a1', '\u00df'}, {'\u00a1', '\u00e0'}, {'\u00a1', '\u00e1'}, {'\u00a1', '\u00e2'}, {'\u00a1', '\u00e3'}, {'\u00a1', '\u00e4'}, {'\u00a1', '\u00e5'}, {'\u00a1', '\u00e6'}, {'\u00a1', '\u00e7'}, {'\u00a1', '\u00e9'}, {'\u00a1', '\u00ea'}, {'\u00a1', '\u00eb'}, {'\u00a1', '\u00ec'}, {'\u00a1', '\u00ed'}, {'\u00a1', '\u00ee'}, {'\u00a1', '\u00ef'}, {'\u00a1', '\u00f0'}, {'\u00a1', '\u00f1'}, {'\u00a1', '\u00f2'}, {'\u00a1', '\u00f3'}, {'\u00a1', '\u00f4'}, {'\u00a1', '\u00f5'}, {'\u00a1', '\u00f6'}, {'\u00a1', '\u00f7'}, {'\u00a1', '\u00f8'}, {'\u00a1', '\u00f9'}, {'\u00a1', '\u00fa'}, {'\u00a1', '\u00fb'}, {'\u00a1', '\u00fc'}, {'\u00a1', '\u00fd'},
    {'\u00a6', '\u00c1'}, {'\u00a6', '\u00c2'}, {'\u00a6', '\u00c3'}, {'\u00a6', '\u00c4'}, {'\u00a6', '\u00c5'}, {'\u00a6', '\u00c6'}, {'\u00a6', '\u00c7'}, {'\u00a6', '\u00c8'}, {'\u00a6', '\u00c9'}, {'\u00a6', '\u00ca'}, {'\u00a6', '\u00cb'}, {'\u00a6', '\u00cc'}, {'\u00a6', '\u00cd'}, {'\u00a6', '\u00ce'}, {'\u00a6', '\u00cf'}, {'\u00a6', '\u00d0'}, {'\u00a6', '\u00d1'}, {'\u00a6', '\u00d2'}, {'\u00a6', '\u00d3'}, {'\u00a6', '\u00d4'}, {'\u00a6', '\u00d5'}, {'\u00a6', '\u00d6'}, {'\u00a6', '\u00d7'}, {'\u00a6', '\u00d8'},
    {'\u00a3', '\u00a8'}, {'\u00a3', '\u00a9'},
    {'\u00a9', '\u00a4'},
    {'\u00a1', '\u00a4'},
  };
  
  // characters for the byte pairs in specialKeys
  private static char[] specialChars = {
    '\u3000', '\u3001',
    '\u3002', '\u2014', '\uff5e', '\u2016', '\u2026', '\u2018', '\u2019', '\u201c', '\u201d', '\u3014', '\u3015', '\u3008', '\u3009', '\u300a', '\u300b', '\u300c', '\u300d', '\u300e', '\u300f', '\u3016', '\u3017', '\u3010', '\u3011', '\u00b1', '\u00d7', '\u00f7', '\u2236', '\u2227', '\u2228', '\u2211', '\u220f', '\u222a', '\u2229', '\u2208', '\u2237', '\u221a', '\u22a5', '\u2225', '\u2220', '\u2312', '\u2299', '\u222b', '\u222e', '\u2261', '\u224c', '\u2248', '\u223d', '\u221d', '\u2260', '\u226e', '\u226f', '\u2264', '\u2265', '\u221e', '\u2235', '\u2234', '\u2642', '\u2640', '\u00b0', '\u2032', '\u2033', '\u2103', '\uff04', '\uffe0', '\uffe1', '\u2030', '\u00a7', '\u2116', '\u2606', '\u2605', '\u25cb', '\u25cf', '\u25ce', '\u25c7', '\u25c6', '\u25a1', '\u25a0', '\u25b3', '\u25b2', '\u203b', '\u2192', '\u2190', '\u2191', '\u2193',
    '\u03b1', '\u03b2', '\u03b3', '\u03b4', '\u03b5', '\u03b6', '\u03b7', '\u03b8', '\u03b9', '\u03ba', '\u03bb', '\u03bc', '\u03bd', '\u03be', '\u03bf', '\u03c0', '\u03c1', '\u03c3', '\u03c4', '\u03c5', '\u03c6', '\u03c7', '\u03c8', '\u03c9', '\uff08', '\uff09',
    '\u2500',
    '\u00b7',
  };
  
  public GbDecoder()
  {
    // The table already loaded by an earlier instance is reused, so the resource is not read
    // again.
    if (gbTable != null)
    {
      return;
    }
    gbTable = new short[6768];
    
    InputStream is = this.getClass().getResourceAsStream("/dict/gbcode.dat");
    try
    {
      int[] temp = new int[] {0,0,};
      int i = 0;
      while (i < gbTable.length)
      {
        temp[0] = is.read();
        temp[1] = is.read();
        // Each entry is two bytes read high byte first, so bytes 0x4E and 0x00 give 0x4E00.
        gbTable[i] = (short) (temp[0] << 8 | temp[1]);
        i++;
      }
      is.close();
      
    }
    catch (IOException ex)
    {
    }
  }
  
  /**
   * Writes chars into buffer from index 0 and returns how many were written. Each byte or pair
   * yields at most one char, so a buffer of len chars is enough.
   */
  public final int decode(byte[] bytes, int len, char[] buffer, int bufferLength)
  {
    int idx = 0;
    int hi, low;
    int r;
    int p = 0;
    
    for (int i = 0; i < len;)
    {
      // Masking turns the signed byte into 0..255, so a stored -80 becomes 176 (0xB0).
      hi = bytes[i] & 0xff;
      if (hi < 0x80)
      {
        buffer[idx] = (char) hi;
        idx++;
        i++;
        continue;
      }
      
      // Both bytes of the pair are consumed together, so the loop moves on to the byte after the
      // pair.
      low = bytes[i + 1] & 0xff;
      i += 2;
      
      if (hi == 0xfe)
      {
        // A 0xfe lead byte always yields ';', whatever its second byte is.
        buffer[idx] = ';';
        idx++;
        continue;
      }
      
      try
      {
        r = (hi & 0x7f) - 0x30;
        // Example: hi 0xB0 and low 0xA1 give r = 0x30 - 0x30 = 0 and p = 0 + 0x21 - 0x21 = 0, the
        // first table entry. hi 0xB1 and low 0xA2 give p = 94 + 1 = 95. Lead bytes below 0xB0 make
        // p negative and fall through to the special lookup.
        p = r * 94 + (low & 0x7f) - 0x21;
        if (p >= 0 && p < gbTable.length)
        {
          r = gbTable[p];
          buffer[idx] = (char) r;
          idx++;
        }
        else
        {
          r = 0x20;
          // The char pairs in specialKeys are compared numerically with the masked ints. The scan
          // does not stop at a match, so if a pair were listed twice, the later entry would win.
          for (int j = 0; j < specialKeys.length; j ++)
          {
            if ((specialKeys[j][0] == hi) && (specialKeys[j][1] == low))
            {
              r = specialChars[j];
            }
          }
          
          buffer[idx] = (char) r;
          idx++;
        }
      }
      catch (Exception ex)
      {
        // On an exception, nothing is written for this pair and decoding goes on with the next
        // byte.
        System.out.println("have error");
      }
    }
    
    return idx;
  }
}
