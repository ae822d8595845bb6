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
  private byte state = 0;
  private Object lock = new int[0];
  
  private Projection()
  {
    Projection localProjection = this;
    byte[] arrayOfByte = MapRmsManager.getInstance().loadData("coordsEncrypt");
    if (offsets == null) {
      offsets = new int[4];
    }
    if (arrayOfByte != null)
    {
      RecordReader localRecordReader = new RecordReader(arrayOfByte);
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
  
  private static void saveOffsets(int[] paramArrayOfInt)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    localByteArrayOutputStream.reset();
    try
    {
      localDataOutputStream.writeInt(paramArrayOfInt[0]);
      localDataOutputStream.writeInt(paramArrayOfInt[1]);
      localDataOutputStream.writeInt(paramArrayOfInt[2]);
      localDataOutputStream.writeInt(paramArrayOfInt[3]);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      MapRmsManager.getInstance().saveData("coordsEncrypt", arrayOfByte);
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
  
  private void requestOffset(int[] paramArrayOfInt)
  {
    if (state == 1) {
      return;
    }
    state = 1;
    String str = CoordinateCodec.encode(paramArrayOfInt[0], paramArrayOfInt[1]);
    Vector localVector1 = new Vector(1);
    Vector localVector2 = new Vector(1);
    localVector1.addElement("lc");
    localVector2.addElement(str);
    OffsetRequest localHttpRequest2 = new OffsetRequest(AppConfig.coordsUrl, "POST", localVector1, localVector2, 0L, str);
    NetworkManager.getInstance().enqueue(localHttpRequest2);
  }
  
  public final void setReferenceCoords(String paramString1, String paramString2)
  {
    if ((paramString2 == null) || (paramString1 == null))
    {
      state = 3;
    }
    else
    {
      int[] arrayOfInt1 = CoordinateCodec.decode(paramString2);
      int[] arrayOfInt2 = CoordinateCodec.decode(paramString1);
      offsetX = arrayOfInt1[0] - arrayOfInt2[0];
      offsetY = arrayOfInt1[1] - arrayOfInt2[1];
      if (offsets == null) {
        offsets = new int[4];
      }
      offsets[0] = arrayOfInt2[0];
      offsets[1] = arrayOfInt2[1];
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
  
  public final int[] applyOffset(int[] paramArrayOfInt)
  {
    int[] arrayOfInt = paramArrayOfInt;
    int i = 0;
    int j;
    // 1: near the stored reference, 2: moderately far, 3: far or no reference
    if (offsets != null)
    {
      j = offsets[0] - arrayOfInt[0];
      int k = offsets[1] - arrayOfInt[1];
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
    j = i;
    if (i == 1)
    {
      paramArrayOfInt[0] += offsets[2];
      paramArrayOfInt[1] += offsets[3];
    }
    else if (j == 2)
    {
      requestOffset(paramArrayOfInt);
      paramArrayOfInt[0] += offsetX;
      paramArrayOfInt[1] += offsetY;
    }
    else
    {
      requestOffset(paramArrayOfInt);
      try
      {
        // wait for setReferenceCoords to deliver the server's answer
        synchronized (lock)
        {
          if (state == 1) lock.wait();
        }
        if (state != 2)
        {
          state = 0;
          return null;
        }
        paramArrayOfInt[0] += offsetX;
        paramArrayOfInt[1] += offsetY;
      }
      catch (Exception localException)
      {
        state = 0;
        return null;
      }
      state = 0;
    }
    return paramArrayOfInt;
  }
}
