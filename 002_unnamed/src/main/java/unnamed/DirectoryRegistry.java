/*
 * Keeps at most one Directory instance per class: getDirectory creates it on first request with
 * the no-argument constructor, then returns the same object, which is recorded both in a Hashtable
 * keyed by class and in a public Vector in creation order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DirectoryRegistry
{
  private final Hashtable directories = new Hashtable();
  public final Vector directoryList = new Vector();
  private static Class directoryBaseClass;
  
  public final Directory getDirectory(Class type)
  {
    // The Directory class is resolved once and cached; any type that is not assignable to it is
    // rejected with a RuntimeException.
    if (!(directoryBaseClass == null ? (directoryBaseClass = loadClass("unnamed.Directory")) : directoryBaseClass).isAssignableFrom(type)) {
      throw new RuntimeException("Class type passed to getDirectory must be an implementation of com.drew.metadata.Directory");
    }
    if (directories.containsKey(type)) {
      return (Directory)directories.get(type);
    }
    Object directory;
    try
    {
      directory = type.newInstance();
    }
    catch (Exception localException)
    {
      throw new RuntimeException(new StringBuffer().append("Cannot instantiate provided Directory type: ").append(type.toString()).toString());
    }
    directories.put(type, directory);
    directoryList.addElement(directory);
    return (Directory)directory;
  }
  
  private static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
