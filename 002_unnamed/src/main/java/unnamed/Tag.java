package unnamed;

public final class Tag
{
  public final int tagType;
  private final Directory directory;
  
  public Tag(int tagType, Directory directory)
  {
    this.tagType = tagType;
    this.directory = directory;
  }
  
  public final String getDescription()
  {
    return directory.getDescription(tagType);
  }
  
  public final String toString()
  {
    String s;
    try
    {
      s = getDescription();
    }
    catch (Exception localException)
    {
      StringBuffer localStringBuffer1 = new StringBuffer();
      localStringBuffer1.append(directory.getValueString(tagType));
      localStringBuffer1.append(" (unable to formulate description)");
      s = localStringBuffer1.toString();
    }
    StringBuffer localStringBuffer2;
    localStringBuffer2 = new StringBuffer();
    localStringBuffer2.append("[");
    localStringBuffer2.append(directory.getName());
    localStringBuffer2.append("] ");
    localStringBuffer2.append(directory.getTagName(tagType));
    localStringBuffer2.append(" - ");
    localStringBuffer2.append(s);
    return localStringBuffer2.toString();
  }
}
