/*
 * Lazily created singleton that owns a fixed pool of two Request objects and hands them out
 * through a synchronized claim method.
 */
package unnamed;

public final class AppInit
{
  private static AppInit instance = null;
  private Request[] slots = null;
  
  private AppInit()
  {
    initSlots();
  }
  
  public static synchronized AppInit getInstance()
  {
    if (instance == null) {
      instance = new AppInit();
    }
    return instance;
  }
  
  private void initSlots()
  {
    slots = new Request[2];
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Request();
    }
  }
  
  /**
   * Claims the first slot whose state is 0 by setting its state to 1; returns null when both slots
   * are in use.
   */
  public final synchronized Request acquireSlot()
  {
    Request localRequest = null;
    for (int i = 0; i < slots.length; i++)
    {
      if (slots[i].state == 0)
      {
        slots[i].state = 1;
        localRequest = slots[i];
        break;
      }
      if (i == slots.length - 1) {
        localRequest = null;
      }
    }
    return localRequest;
  }
}
