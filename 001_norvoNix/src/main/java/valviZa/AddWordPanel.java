package valviZa;

import ctrl.DictTextPanel;
import dictData.DictEntry;
import window.ControlListener;

/**
  * Widget AddWordPanel enable of adding user defined word
  */
public final class AddWordPanel extends DictTextPanel
{
  public AddWordPanel(String name, ControlListener host)
  {
    super(name, host);
  }
  
  /**
    * Add a word to the dictionary.
    */
  public final void addWord(String word)
  {
    if (entry == null)
    {
      return;
    }
    
    DictEntry entry = new DictEntry(word);
    this.entry.find(entry);
  }
  
}
