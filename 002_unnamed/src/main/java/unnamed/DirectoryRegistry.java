package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DirectoryRegistry
{
  private final Hashtable directories = new Hashtable();
  public final Vector directoryList = new Vector();
  private static Class directoryBaseClass;
  
  public final Directory getDirectory(Class paramClass)
  {
    if (!(directoryBaseClass == null ? (directoryBaseClass = loadClass("unnamed.Directory")) : directoryBaseClass).isAssignableFrom(paramClass)) {
      throw new RuntimeException("Class type passed to getDirectory must be an implementation of com.drew.metadata.Directory");
    }
    if (directories.containsKey(paramClass)) {
      return (Directory)directories.get(paramClass);
    }
    Object localObject;
    try
    {
      localObject = paramClass.newInstance();
    }
    catch (Exception localException)
    {
      throw new RuntimeException(new StringBuffer().append("Cannot instantiate provided Directory type: ").append(paramClass.toString()).toString());
    }
    directories.put(paramClass, localObject);
    directoryList.addElement(localObject);
    return (Directory)localObject;
  }
  
  private static Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
