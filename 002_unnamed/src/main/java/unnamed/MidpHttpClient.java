/*
 * Carries out one HTTP exchange over a MIDP connection, in steps that share the single connection
 * field. The steps are meant to run in order. prepare opens and configures the connection.
 * sendRequest writes any POST body. readStatus reads the response code and retries once when a WML
 * page comes back. readResponse copies the body into the request and records the outcome through
 * setState. closeConnection and reset null the connection so that the next prepare opens a fresh
 * one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

public final class MidpHttpClient extends HttpConnection
{
    /**
     * Opened lazily by prepare and set back to null by closeConnection, so null means the next
     * prepare opens a new connection.
     */
    private javax.microedition.io.HttpConnection connection = null;
    public MidpHttpClient(String server, String port, String url)
    {
        super(server,port, url);
        super.disableAutoRetry(false);
    }
    
    
    protected final void prepare() throws IOException
    {
        try
        {
            try
            {
                 // An already open connection is reused, which lets readStatus open a new one
                 // itself and then call prepare.
                 if (this.connection == null) {
                     // The third argument true asks the platform to raise timeout exceptions
                     // instead of blocking indefinitely.
                     this.connection = (javax.microedition.io.HttpConnection)Connector.open(buildUrl(), Connector.READ_WRITE, true);
                 }
            } 
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
           
            this.connection.setRequestMethod(httpMethod);
            // A null headers array means no request properties; each row holds a name at index 0
            // and a value at index 1.
            int l = headers == null ? 0 : headers.length;
            for(int i = 0; i < l; i++)
            {
                this.connection.setRequestProperty(headers[i][0], headers[i][1]);
            }
        
         } catch(IOException exception)
         {
             // The connection is closed and nulled before the exception is rethrown, so a later
             // attempt starts on a new connection.
             this.closeConnection();
             throw exception;
         }
     }
    protected final void sendRequest() throws IOException
    {
        OutputStream os;
        // The state moves to 2 before the early return, so GET requests and bodiless POSTs advance
        // too.
        super.setState((byte)2);
        if(!"POST".equals(httpMethod) || postData == null) 
        {
            return;
        }
        
         os = this.connection.openOutputStream();
        try
        {
             os.write(postData, 0, postData.length);
        }catch(IOException exception)
        {
             throw exception;
        }
        finally
        {
            // The stream is closed whether or not the write succeeds.
            os.close();
        }
        
    }
    
    protected final void readStatus() throws IOException
    {
        String s = null;
        responseCode = this.connection.getResponseCode();
        // A WML page came back instead of the expected response: reconnect and send the request again
        if((s = this.connection.getHeaderField("Content-Type")) != null && s.indexOf("text/vnd.wap.wml") != -1)
        {
            // The old connection is closed and a new one stored before prepare runs, so prepare's
            // null check keeps it; headers and body are sent again and the second response code
            // replaces the first, with only one retry.
            this.connection.close();
            this.connection = null;
            this.connection = (javax.microedition.io.HttpConnection)Connector.open(buildUrl(), Connector.READ_WRITE, true);
            this.prepare();
            this.sendRequest();
            responseCode = this.connection.getResponseCode();
        }
        super.setState((byte)3);
    }
    
    protected final void readResponse() throws IOException
    {
        // A cancelled exchange returns without changing state.
        if(stopped)
        {
            return;
        }
        // Any code other than 200 sets state 5 and leaves the body unread.
        if(responseCode != 200)
        {
            setState((byte)5);
            return;
        }
        
        // getLength gives -1 when the length is unknown, which sends control to the chunked or
        // failure branch.
        int contentLength = (int)this.connection.getLength();
        byte data[] = null;
        int amountRead = 0;
        int totalRead = 0;
        DataInputStream dataInputStream;
        dataInputStream = this.connection.openDataInputStream();
        try
        {
            // A known length is read into a buffer of exactly that size; for 1000 bytes, reads of
            // 400 and then 600 bring totalRead to 1000 and end the loop.
            if(contentLength > 0)
            {
                amountRead = 0;
                totalRead = 0;
                data = new byte[contentLength];
                do
                {
                    if(totalRead == contentLength || amountRead < 0)
                    {
                        break;
                    }
                    if (stopped)
                    {
                        return;
                    }
                    amountRead = dataInputStream.read(data, totalRead, contentLength - totalRead);
                    totalRead += amountRead;
                    AppConfig.bytesReceived += amountRead;
                } while(true);
                // A read of -1 means the stream ended early, so state 5 is set and no data is
                // handed on.
                if (amountRead < 0)
                {
                    state = 5;
                    return;
                }
            }
            else if("chunked".equals(this.connection.getHeaderField("Transfer-Encoding")))
            {
             ByteArrayOutputStream bo = new ByteArrayOutputStream();
             int ch;
             // A chunked body is read one byte at a time until the end of the stream.
             while ((ch = dataInputStream.read()) >= 0) 
             {
                    bo.write(ch);
             }
             if (bo.size() == 0) 
             {
                 // An empty chunked body returns without setting response data or state.
                 return;
             }
             data = bo.toByteArray();
             bo.close();
            }else
            {
                // Neither a length nor chunked encoding is given, so this is treated as failure.
                state = 5;
                return;
            }
        } catch(IOException exception)
        {
             throw exception;
        }
         finally
         {
            dataInputStream.close();
         }
         // Reached only once a complete body is read; the finally block has already closed the
         // stream.
         request.setResponseData(data);
         super.setState((byte)4);
     }
 
    
    public final String getHeader(String s)
    {
        // Yields null when the header is absent or the lookup fails; a failure also closes the
        // connection.
        String s1 = null;
        try
        {
            s1  = this.connection.getHeaderField(s);
       }
       catch(IOException iox)
       {
            closeConnection();
       }
        return s1;
      }
      
     private void closeConnection()
     {
    	 if(null != connection)
        {
            try
            {
                this.connection.close();
            } catch(IOException exception) {}
            // Close errors are ignored and the field is cleared anyway, so prepare will reopen.
            this.connection = null;
        }
      }
    
    public final void cancel()
    {
         // Only sets the flag; readResponse checks it on entry and before each read, so a read
         // already blocked is not interrupted.
         super.stopped = true;
    }
     

     protected final void reset()
    {
        super.reset();
        closeConnection();
        super.setState((byte)0);
    }     
   
    private String buildUrl() 
    {
    	StringBuffer sb = new StringBuffer(16);
    	sb.append("http://");
    	sb.append(host);
    	sb.append(":");
    	sb.append(port);
    	sb.append(url);
        
        return sb.toString();
    }
}
