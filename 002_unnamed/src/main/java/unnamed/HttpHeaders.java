package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class HttpHeaders {
    private Hashtable headers = new Hashtable(8);
    private StringBuffer valueBuffer = new StringBuffer();
    private static int totalBytesRead = 0;

    public HttpHeaders() {}
    
    public final boolean parse(InputStream in, String charset) throws IOException
    {
        String line = null;
        String key = null;
        valueBuffer.delete(0, valueBuffer.length());
        totalBytesRead = 0;
        headers.clear();

        while ((line = readLine(in, charset)) != null && line.trim().length() >= 1) {
            if (line.charAt(0) != ' ' && line.charAt(0) != '\u0009') {
                if (key != null) headers.put(key, valueBuffer.toString());
                int i = line.indexOf(":");
                if (i < 0) {
                    if (line.startsWith("HTTP")) headers.put("code", line);
                    continue;
                }
                key = line.substring(0, i).trim();
                valueBuffer.delete(0, valueBuffer.length());
                valueBuffer.append(line.substring(i + 1).trim());
            }
            else {
                valueBuffer.append(' ');
                valueBuffer.append(line.trim());
            }
        }

        if (key != null) {
            headers.put(key, valueBuffer.toString());
        }
        if(headers.size() < 1)
            return false;
        return true;
    }

    /**
     * http请求header开始的一行字符串
     * @param in InputStream
     * @param charset String
     * @throws IOException
     * @return String
     */
    public static String readLine(InputStream in, String charset) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte bytes[] = null;

        int b;
        while ((b = in.read()) >= 0)
        {
            buffer.write(b);
            if(b == '\n')
                break;
        }
        if(buffer.size() == 0) bytes = null;
       else
        {
            totalBytesRead += buffer.size();
            bytes = buffer.toByteArray();
            buffer.close();
        }
        if(bytes == null)
            return null;
        int length = bytes.length;
        int trim = 0;
        if(length > 0 && bytes[length - 1] == 10)
        {
            trim++;
            if(length > 1 && bytes[length - 2] == 13)
                trim++;
        }
        return StringUtil.decode(bytes, 0, length - trim, charset);
    }

    /**
     * 返回http请求header对应的内容
     * @param name String
     * @return String
     */
    public final String getHeader(String name)
    {
        return(String)headers.get(name);
    }
}
