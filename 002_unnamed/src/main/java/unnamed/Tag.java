/*
 * Pairs a tag number with the Directory holding it and delegates name, value and description to
 * that directory.
 */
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
  
  /**
   * Formats "[directory name] tag name - description"; if getDescription throws, the raw value
   * string plus a note takes the description's place.
   */
  public final String toString()
  {
    String s;
    try
    {
      s = getDescription();
    }
    catch (Exception localException)
    {
      StringBuffer fallback = new StringBuffer();
      fallback.append(directory.getValueString(tagType));
      fallback.append(" (unable to formulate description)");
      s = fallback.toString();
    }
    StringBuffer sb;
    sb = new StringBuffer();
    sb.append("[");
    sb.append(directory.getName());
    sb.append("] ");
    sb.append(directory.getTagName(tagType));
    sb.append(" - ");
    sb.append(s);
    return sb.toString();
  }
}
