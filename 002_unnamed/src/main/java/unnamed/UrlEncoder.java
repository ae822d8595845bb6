/*
 * Percent-encodes text for URLs. ASCII letters, digits and - _ . * pass through, while other
 * characters are encoded in the requested charset and written as %XX in uppercase hex. An
 * unsupported charset falls back to the platform encoding chosen in the static block. Input that
 * needs no encoding comes back as the same String.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
   /**
    * Lookup by character code for 0 to 255; codes above that range always count as unsafe.
    */
   private static boolean[] safeChars = new boolean[256];
   private static String encoding = "";

   private UrlEncoder() {
   }

   static {
      // Marks 'a'-'z', then 'A'-'Z', '0'-'9', and finally '-', '_', '.' and '*'.
      int c = 97;

      while(c <= 122) {
         safeChars[c++] = true;
      }

      for(c = 65; c <= 90; ++c) {
         safeChars[c] = true;
      }

      for(c = 48; c <= 57; ++c) {
         safeChars[c] = true;
      }

      safeChars[45] = true;
      safeChars[95] = true;
      safeChars[46] = true;
      safeChars[42] = true;
      // Takes the encoding from microedition.encoding, or UTF-8 when that property is missing or
      // blank.
      if ((encoding = System.getProperty("microedition.encoding")) == null || encoding.trim().length() == 0) {
         encoding = "UTF-8";
      }

   }

   public static String encode(String text, String charset) {
      boolean changed = false;
      StringBuffer buffer = new StringBuffer(text.length());
      // Set after each safe character, so the next encoded character gets a new writer.
      boolean needNewWriter = false;
      ByteArrayOutputStream stream = new ByteArrayOutputStream(10);

      OutputStreamWriter writer = null;
      try {
         writer = new OutputStreamWriter(stream, charset);
      } catch (UnsupportedEncodingException e) {
         try {
            writer = new OutputStreamWriter(stream, encoding);
            charset = encoding;
         } catch (UnsupportedEncodingException e1) {
         }
      }

      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char ch;
         if ((ch = text.charAt(i)) < 256 && safeChars[ch]) {
            buffer.append(ch);
            needNewWriter = true;
         } else {
            try {
               if (needNewWriter) {
                  writer = new OutputStreamWriter(stream, charset);
                  needNewWriter = false;
               }

               // the ideographic space is written as '+'
               if (writer != null && ch == '　') {
                  changed = true;
                  buffer.append('+');
                  continue;
               }

               writer.write(ch);
               // A high surrogate followed by a low one is written as a pair so the charset sees
               // the whole code point; i then skips the low half.
               if (ch >= '\ud800' && ch <= '\udbff' && i + 1 < text.length()) {
                  char low;
                  if ((low = text.charAt(i + 1)) >= '\udc00' && low <= '\udfff') {
                     writer.write(low);
                     ++i;
                  }
               }

               writer.flush();
            } catch (IOException e) {
               // On a write failure the partial bytes are discarded and the character is left out
               // of the output.
               stream.reset();
               continue;
            }

            byte[] bytes = stream.toByteArray();
            int byteCount = bytes.length;

            for(int j = 0; j < byteCount; ++j) {
               buffer.append('%');
               char digit;
               // bytes[j] >> 4 sign-extends, so the & 15 is needed: 0xE4 (-28) gives -2 & 15 = 14,
               // 'e', which is uppercased to 'E' and yields %E4.
               if (isAsciiLetter(digit = toHexDigit(bytes[j] >> 4 & 15, 16))) {
                  digit = (char)(digit - 32);
               }

               buffer.append(digit);
               if (isAsciiLetter(digit = toHexDigit(bytes[j] & 15, 16))) {
                  digit = (char)(digit - 32);
               }

               buffer.append(digit);
            }

            stream.reset();
            changed = true;
         }
      }

      if (changed) {
         return buffer.toString();
      } else {
         return text;
      }
   }

   private static boolean isAsciiLetter(char c) {
      return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
   }

   private static char toHexDigit(int value, int radix) {
      // Returns a lowercase digit for 0 to 15 and char 0 otherwise.
      return value < 16 && value >= 0 ? (value < 10 ? (char)(value + 48) : (char)(value + 87)) : 0;
   }
}
