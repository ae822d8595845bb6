/*
 * Shifts coordinate pairs in place by a correction offset that is learned from a server and
 * persisted in the record store under "coordsEncrypt". The stored record holds four ints: a
 * reference point followed by the offset measured at it. applyOffset chooses among the stored
 * offset, the current offset plus a background request, or a blocking request, by how far the
 * point lies from that reference. requestOffset posts the encoded point through NetworkManager,
 * and setReferenceCoords receives the answer, updates and saves the offset, and wakes any caller
 * waiting on lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Projection
{
  private static Projection instance = null;
  private static int[] offsets = null;
  private static int offsetX = 610;
  private static int offsetY = 130;
  /**
   * Request state: 0 idle, 1 request in flight, 2 answer applied, 3 answer missing.
   */
  private byte state = 0;
  private Object lock = new int[0];
  
  private Projection()
  {
    byte[] stored = MapRmsManager.getInstance().loadData("coordsEncrypt");
    if (offsets == null) {
      offsets = new int[4];
    }
    // A stored record is read back as four ints in the order saveOffsets writes them; without one,
    // built-in defaults are used and saved at once.
    if (stored != null)
    {
      RecordReader localRecordReader = new RecordReader(stored);
      DataInputStream localDataInputStream = new DataInputStream(localRecordReader);
      try
      {
        offsets[0] = localDataInputStream.readInt();
        offsets[1] = localDataInputStream.readInt();
        offsets[2] = localDataInputStream.readInt();
        offsets[3] = localDataInputStream.readInt();
        offsetX = offsets[2];
        offsetY = offsets[3];
      }
      catch (IOException localIOException) {}finally
      {
        try
        {
          localDataInputStream.close();
          localRecordReader.close();
        }
        catch (IOException localIOException2) {}
      }
    }
    else
    {
      offsets[0] = 11629278;
      offsets[1] = 4004608;
      offsets[2] = 583;
      offsets[3] = 86;
      offsetX = offsets[2];
      offsetY = offsets[3];
      saveOffsets(offsets);
    }
  }
  
  public static synchronized Projection getInstance()
  {
    if (instance == null) {
      instance = new Projection();
    }
    return instance;
  }
  
  private static void saveOffsets(int[] values)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    localByteArrayOutputStream.reset();
    try
    {
      localDataOutputStream.writeInt(values[0]);
      localDataOutputStream.writeInt(values[1]);
      localDataOutputStream.writeInt(values[2]);
      localDataOutputStream.writeInt(values[3]);
      MapRmsManager.getInstance().saveData("coordsEncrypt", localByteArrayOutputStream.toByteArray());
    }
    catch (IOException localIOException) {}finally
    {
      try
      {
        localDataOutputStream.close();
        localByteArrayOutputStream.close();
      }
      catch (IOException localIOException2) {}
    }
  }
  
  private void requestOffset(int[] point)
  {
    // Only one offset request is in flight at a time.
    if (state == 1) {
      return;
    }
    state = 1;
    String encoded = CoordinateCodec.encode(point[0], point[1]);
    Vector names = new Vector(1);
    Vector values = new Vector(1);
    names.addElement("lc");
    values.addElement(encoded);
    NetworkManager.getInstance().enqueue(new OffsetRequest(AppConfig.coordsUrl, "POST", names, values, 0L, encoded));
  }
  
  public final void setReferenceCoords(String sent, String corrected)
  {
    if ((corrected == null) || (sent == null))
    {
      state = 3;
    }
    else
    {
      int[] correctedPoint = CoordinateCodec.decode(corrected);
      int[] sentPoint = CoordinateCodec.decode(sent);
      // The offset is corrected minus sent, e.g. sent (1000, 2000) and corrected (1583, 2086) give
      // (583, 86).
      offsetX = correctedPoint[0] - sentPoint[0];
      offsetY = correctedPoint[1] - sentPoint[1];
      if (offsets == null) {
        offsets = new int[4];
      }
      offsets[0] = sentPoint[0];
      offsets[1] = sentPoint[1];
      offsets[2] = offsetX;
      offsets[3] = offsetY;
      state = 2;
      saveOffsets(offsets);
    }
    synchronized (lock)
    {
      lock.notify();
    }
  }
  
  public final int[] applyOffset(int[] point)
  {
    int i = 0;
    int j;
    // 1: near the stored reference, 2: moderately far, 3: far or no reference
    if (offsets != null)
    {
      // Example: reference (100000, 50000) and point (112000, 45000) give distances 12000 and
      // 5000, not both under 10000 but both under 20000, so tier 2.
      j = offsets[0] - point[0];
      int k = offsets[1] - point[1];
      if (j < 0) {
        j = -j;
      }
      if (k < 0) {
        k = -k;
      }
      if ((j < 10000) && (k < 10000)) {
        i = 1;
      } else if ((j < 20000) && (k < 20000)) {
        i = 2;
      } else {
        i = 3;
      }
    }
    else
    {
      i = 3;
    }
    if (i == 1)
    {
      point[0] += offsets[2];
      point[1] += offsets[3];
    }
    else if (i == 2)
    {
      // Applies the current offset at once; the answer to this request only affects later calls.
      requestOffset(point);
      point[0] += offsetX;
      point[1] += offsetY;
    }
    else
    {
      requestOffset(point);
      try
      {
        // wait for setReferenceCoords to deliver the server's answer
        synchronized (lock)
        {
          // Waits only while state is still 1; setReferenceCoords changes state before notifying
          // under the same lock.
          if (state == 1) lock.wait();
        }
        // Returns null and resets state when the server gave no usable answer or waiting failed.
        if (state != 2)
        {
          state = 0;
          return null;
        }
        point[0] += offsetX;
        point[1] += offsetY;
      }
      catch (Exception localException)
      {
        state = 0;
        return null;
      }
      state = 0;
    }
    return point;
  }
}
