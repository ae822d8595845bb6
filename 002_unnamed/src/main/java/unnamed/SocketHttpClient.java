/*
 * Sends HTTP/1.1 requests over a raw socket and reads the reply for a Request, as a subclass of
 * HttpConnection. prepare renders the request line and headers to bytes, sendRequest writes them
 * and any POST body, readStatus parses the status code, and readResponse reads a Content-Length or
 * chunked body and passes it to the request. The steps report progress through setState: 2 while
 * sending, 3 after the status, 4 after the body, 5 on failure and 0 after reset. One socket is
 * kept open between requests and is reopened when missing, idle for 23 seconds, or failing on
 * write.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketHttpClient
  extends HttpConnection
{
  private SocketConnection socket = null;
  /**
   * When true, cancel only sets stopped so the pending body is drained and the socket kept; when
   * false, cancel closes and resets.
   */
  boolean reusable = true;
  private OutputStream output = null;
  private DataInputStream input = null;
  /**
   * Used as the socket receive-buffer option and as the read chunk size in readBody.
   */
  private int receiveBufferSize = 1024;
  private int sendBufferSize = 512;
  private long lastUseTime = System.currentTimeMillis();
  private byte[] requestBytes = null;
  private HttpHeaders responseHeaders = null;
  
  public SocketHttpClient(String host, String port)
  {
    super(host, port, null);
    connect();
  }
  
  protected final void prepare()
  {
    // Example output: "GET /a HTTP/1.1\r\nHost: h:80\r\n", then one "name: value" line per headers
    // pair and a blank line ending the header block.
    StringBuffer localStringBuffer;
    (localStringBuffer = new StringBuffer(512)).append(httpMethod);
    localStringBuffer.append(" ");
    localStringBuffer.append(super.url);
    localStringBuffer.append(" HTTP/1.1\r\n");
    localStringBuffer.append("Host: ");
    localStringBuffer.append(host);
    localStringBuffer.append(":");
    localStringBuffer.append(port);
    localStringBuffer.append("\r\n");
    int i;
    int j;
    if ((headers != null) && ((i = headers.length) > 0)) {
      for (j = 0; j < i; j++)
      {
        localStringBuffer.append(headers[j][0]);
        localStringBuffer.append(": ");
        localStringBuffer.append(headers[j][1]);
        localStringBuffer.append("\r\n");
      }
    }
    localStringBuffer.append("\r\n");
    requestBytes = localStringBuffer.toString().getBytes();
  }
  
  protected final void sendRequest()
    throws IOException
  {
    super.setState((byte)2);
    if (requestBytes != null) {
      writeBytes(requestBytes);
    }
    if (("POST".equals(httpMethod)) && (postData != null) && (postData.length > 0)) {
      writeBytes(postData);
    }
  }
  
  protected final void readStatus()
    throws IOException
  {
    responseHeaders = null;
    responseHeaders = new HttpHeaders();
    responseHeaders.parse(input, "utf-8");
    String str;
    if ((null != (str = responseHeaders.getHeader("code"))) && (!"".equals(str)))
    {
      // status line: take the code between the first two spaces
      int i = str.indexOf(" ") + 1;
      // Example: "HTTP/1.1 200 OK" gives i 9 and end 12, so "200"; "HTTP/1.1 404" has no second
      // space and yields "404" from the trimmed tail.
      int end = str.indexOf(" ", i);
      str = end < 0 ? str.substring(i).trim() : str.substring(i, end);
      try
      {
        responseCode = Integer.parseInt(str);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        responseCode = -1;
      }
    }
    else
    {
      // No status line: the connection is closed and the state set to 5.
      closeStreams();
      super.setState((byte)5);
      return;
    }
    super.setState((byte)3);
  }
  
  protected final void readResponse()
    throws IOException
  {
    if (input == null) {
      throw new IOException();
    }
    int i = 0;
    int j = 0;
    int k = 0;
    String str;
    byte[] arrayOfByte;
    if ((str = responseHeaders.getHeader("Content-Length")) != null)
    {
      try
      {
        k = Integer.parseInt(str);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        super.setState((byte)5);
        closeStreams();
        return;
      }
      catch (NullPointerException localNullPointerException2)
      {
        super.setState((byte)5);
        closeStreams();
        return;
      }
      if (k < 0)
      {
        super.setState((byte)5);
        closeStreams();
        return;
      }
      // When cancelled or not 200, the declared bytes are skipped so the socket stays aligned for
      // the next response; only the non-200 case sets state 5, and no data is handed on.
      if ((stopped) || (responseCode != 200))
      {
        // discard the body
        for (; (j != k) && (i >= 0); j += i) {
          if ((i = (int)input.skip(k - j)) == 0) {
            break;
          }
        }
        if (responseCode != 200) {
          super.setState((byte)5);
        }
        return;
      }
      ByteArrayOutputStream localBodyStream = new ByteArrayOutputStream();
      readBody(localBodyStream, k);
      arrayOfByte = localBodyStream.toByteArray();
      localBodyStream.close();
    }
    else
    {
      if (!"chunked".equals(responseHeaders.getHeader("Transfer-Encoding")))
      {
        state = 5;
        closeStreams();
        return;
      }
      // chunked body: hex size line, data, CRLF, until a zero-size chunk
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      long m = 0L;
      // Each size line is hex, so "1a" reads 26 bytes; a size of 0 ends the loop.
      while ((m = Long.parseLong(HttpHeaders.readLine(input, "utf-8"), 16)) > 0L)
      {
        if (m > Integer.MAX_VALUE)
        {
          localByteArrayOutputStream.close();
          state = 5;
          closeStreams();
          return;
        }
        readBody(localByteArrayOutputStream, (int)m);
        // Skips the CRLF after each chunk's data; the skip after the loop consumes the CRLF after
        // the zero-size line.
        input.skip(2L);
      }
      input.skip(2L);
      arrayOfByte = localByteArrayOutputStream.toByteArray();
      localByteArrayOutputStream.close();
    }
    request.setResponseData(arrayOfByte);
    super.setState((byte)4);
  }
  
  /**
   * Reads in pieces of at most receiveBufferSize: 2500 bytes with a 1024 buffer come as 1024, 1024
   * and 452. Once stopped it skips the remainder instead; end of stream or a zero skip ends the
   * loop, and a short total throws IOException.
   */
  private void readBody(ByteArrayOutputStream paramOutput, int paramLength)
    throws IOException
  {
    byte[] arrayOfByte = new byte[receiveBufferSize];
    int i = 0;
    int j = 0;
    while ((j != paramLength) && (i >= 0))
    {
      if (stopped)
      {
        if ((i = (int)input.skip(paramLength - j)) == 0) {
          i = -1;
        }
      }
      else
      {
        i = input.read(arrayOfByte, 0, Math.min(arrayOfByte.length, paramLength - j));
        if (i > 0)
        {
          paramOutput.write(arrayOfByte, 0, i);
          AppConfig.bytesReceived += i;
        }
      }
      if (i > 0) {
        j += i;
      }
    }
    if (j != paramLength) {
      throw new IOException();
    }
  }
  
  public final String getHeader(String name)
  {
    return responseHeaders.getHeader(name);
  }
  
  public final void cancel()
  {
    if (reusable) {
      stopped = true;
    } else {
      closeStreams();
      reset();
    }
  }
  
  protected final void reset()
  {
    super.reset();
    requestBytes = null;
    responseHeaders = null;
    System.gc();
    super.setState((byte)0);
  }
  
  private void connect()
  {
    // Checked outside the try, so an empty host or port makes the constructor throw.
    if (("".equals(host)) || ("".equals(port))) {
      throw new IllegalArgumentException("host or port parameter is not set");
    }
    try
    {
      // An existing socket is reused; options and streams are set up again either way.
      if (null == socket)
      {
        StringBuffer localStringBuffer;
        (localStringBuffer = new StringBuffer(16)).append("socket://");
        localStringBuffer.append(host);
        localStringBuffer.append(":");
        localStringBuffer.append(port);
        socket = ((SocketConnection)Connector.open(localStringBuffer.toString(), Connector.READ_WRITE, true));
        lastUseTime = System.currentTimeMillis();
      }
      socket.setSocketOption(SocketConnection.KEEPALIVE, 23000);
      socket.setSocketOption(SocketConnection.RCVBUF, receiveBufferSize);
      socket.setSocketOption(SocketConnection.SNDBUF, sendBufferSize);
      input = socket.openDataInputStream();
      output = socket.openOutputStream();
    }
    catch (IOException localIOException)
    {
      // On IOException everything is closed and left null; other exceptions are only printed.
      closeStreams();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  private void writeBytes(byte[] paramArrayOfByte)
    throws IOException
  {
    try
    {
      // An empty array throws IllegalArgumentException, which the IOException handler below does
      // not catch.
      if ((null == paramArrayOfByte) || (paramArrayOfByte.length < 1)) {
        throw new IllegalArgumentException("request parameter is not set");
      }
      if ((null == output) || (null == input) || (null == socket)) {
        reconnect();
      }
      // reopen a connection idle for 23 seconds or more
      if (System.currentTimeMillis() - lastUseTime >= 23000L) {
        reconnect();
      }
      output.write(paramArrayOfByte);
      output.flush();
      lastUseTime = System.currentTimeMillis();
    }
    catch (IOException localIOException)
    {
      // A failed write is retried once on a fresh connection; a second IOException propagates.
      reconnect();
      output.write(paramArrayOfByte);
      output.flush();
      lastUseTime = System.currentTimeMillis();
    }
  }
  
  private void closeStreams()
  {
    // Each field is cleared before closing, so a close that throws still leaves it null.
    Object localObject1 = null;
    if (null != output) {
      try
      {
        localObject1 = output;
        output = null;
        ((OutputStream)localObject1).close();
      }
      catch (Exception localException1) {}
    }
    if (null != input) {
      try
      {
        localObject1 = input;
        input = null;
        ((DataInputStream)localObject1).close();
      }
      catch (Exception localException2) {}
    }
    if (null != socket) {
      try
      {
        localObject1 = socket;
        socket = null;
        ((SocketConnection)localObject1).close();
      }
      catch (Exception localException3) {}
    }
  }
  
  private void reconnect()
  {
    closeStreams();
    connect();
  }
  
  /**
   * The argument is ignored: any call sets reusable false, so cancel then closes and resets
   * instead of draining.
   */
  public final void disableAutoRetry(boolean paramBoolean)
  {
    reusable = false;
  }
}
