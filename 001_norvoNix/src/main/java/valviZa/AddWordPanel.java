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
    * Move the dictionary to the first headword at or after the word.
    */
  public final void findWord(String word)
  {
    if (dictionary == null)
    {
      return;
    }
    
    // The entry serves only as a search key; its type, page and line are zero.
    dictionary.find(new DictEntry(word));
  }
  
}
