/*
 * Search screen where the user types a keyword and may pick a source. Search checks the keyword
 * and notifies any thread waiting on lock; the form passes itself to the ConnectionWatchdog it
 * starts. It then swaps the commands, shows a progress gauge, puts the keyword and chosen source
 * into params, and queues a SearchTask with the NetworkManager. The searching flag keeps Back,
 * Search and Back to menu inert while a search runs, and Stop only raises the stopped flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener
{
    /**
     * Upper bound of the progress gauge; the gauge starts at 0.
     */
    int maxProgress = 600;
    public Vector results = null;
    public BlankItem menu = null;

    public StringItem stringItem = null;
    
    public TextField keywordField = null;
    
    public ChoiceGroup choiceGroup = null;
    public ListItem sourceCatalog = null;
    
    public String url = null;
    public Vector paramNames = null;
    public Vector params = null;

    public Command menuCommand = null;
    public Command backCommand = null;
    public Command searchCommand = null;
    Command stopCommand = null;

    public String keyword = "";

    ConnectionWatchdog searchWorker = null;
    SearchTask request = null;
    /**
     * Set when a search starts; while it is true, Back, Search and Back to menu do nothing.
     */
    boolean searching = false;
    boolean stopped = false;
    
    /**
     * A zero-length array used only as a monitor for waking the worker.
     */
    final Object lock = new byte[0];
    Gauge progressGauge = null;
    
    public SearchForm(String title, Vector items, BlankItem menu)
    {
        super(title);
        this.results = items;
        this.menu = menu;
        
        this.setCommandListener(this);
        progressGauge = new Gauge("正在搜索...", false, maxProgress, 0);
        progressGauge.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK);
        // Stop is a BACK-type command with priority 1, added only once a search begins.
        stopCommand = new Command("停止", Command.BACK, 1);
        
        this.searching = false;
        searchWorker = new ConnectionWatchdog(this);
        searchWorker.start();
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        // Commands are matched by their label text, so a renamed label no longer triggers its
        // branch; Back with an empty history does nothing.
        if("后退".equals(command.getLabel()))
        {
            if(this.searching)
            {
                return;
            }
            if(!AppConfig.history.isEmpty())
            {
                CommandDispatcher.getInstance().goBack();
                return;
            }	
        }
        else if("搜索".equals(command.getLabel()))
        {
            if(this.searching)
            {
                return;
            }
            this.searching = true;
            removeStatusMessages();
            // An empty keyword shows a message and clears searching so the user can retry;
            // removeStatusMessages removes that message on the next attempt.
            if("".equals(keywordField.getString().trim()))
            {
                this.append("关键字为空，请重新输入");
                this.searching = false;
                return;
            }
            // notify must be called while holding the monitor; it wakes one waiting thread.
            synchronized(lock) 
            {
                lock.notify();
            }            
            
            // Only one command is removed: if menuCommand exists, searchCommand stays on the form.
            if(null != this.menuCommand)
            {
            	removeCommand(this.menuCommand);
            }else if(null != this.searchCommand)
            {
            	this.removeCommand(this.searchCommand);
            }
            addCommand(stopCommand);
            
            
            this.append(progressGauge);
            AppConfig.display.setCurrentItem(progressGauge);
            progressGauge.setValue(0);
            keyword = keywordField.getString().trim();
            
            for(int i = 0; i < params.size(); i++)
            {
                Object o = null;
                o = params.elementAt(i);
                // GridItem entries receive the trimmed keyword.
                if(o instanceof GridItem)
                {
                    ((GridItem)o).updateText(keyword);
                }
                // Replace the source placeholder with the source picked in the choice group
                else if(this.choiceGroup != null && o instanceof String && (((String)o).equals("1000") || ((String)o).equals("2000") || ((String)o).equals("3000")) && this.sourceCatalog != null)
                {
                    Vector v = sourceCatalog.getItems();
                    String s = (String)v.elementAt(choiceGroup.getSelectedIndex());
                    // Inserting after and then removing the placeholder keeps the size and the
                    // index unchanged; params [a, "2000", b] with "x" selected become [a, "2000",
                    // "x", b] and then [a, "x", b].
                    params.insertElementAt(s, i + 1);
                    params.removeElementAt(i);	
                }
            }
            
            request = new SearchTask(url, "POST", paramNames, params, 0L);
            NetworkManager.getInstance().enqueue(request);            
        }
        else if("回菜单".equals(command.getLabel()))
        {
            if(searching)
            {
                return;
            }
        
            // Back to menu clears both busy flags, shows the dialog manager, sets state 1, and
            // drops pending renderer work and the navigation history.
            AppConfig.dialogManager.busy = AppConfig.dialogManager.menu.busy = false;
            AppConfig.display.setCurrent(AppConfig.dialogManager);
            AppConfig.state = 1;
            HtmlRenderer.clearPending();
            AppConfig.history.removeAllElements();
        }
        else if("停止".equals(command.getLabel()))
        {            
            this.stopped = true;
       }
    }    
    
    public final void focusKeyword()
    {    	
        AppConfig.display.setCurrentItem(keywordField);
    }
    
    void removeStatusMessages()
    {
        // Only the last item is examined; an empty form would make get(-1) throw
        // IndexOutOfBoundsException.
        Item lastComponent = this.get(this.size() - 1);
        if(lastComponent instanceof StringItem)
        {
            StringItem item = (StringItem)lastComponent;
            String s = item.getText();
            if(s.indexOf("GPRS信号弱，网络链接超时，请稍候再试") != -1)
            {
                this.delete(this.size() - 1);
            }
            if(s.indexOf("关键字为空，请重新输入") != -1)
            {
                this.delete(this.size() - 1);
            }
            // Any text containing the search word is also treated as a status message, and each
            // matching check deletes the current last item.
            if(s.indexOf("搜索") != -1)
            {
                this.delete(this.size() - 1);
            }	 
        }
        else if(lastComponent instanceof Gauge)
        {
            // A gauge left from an earlier search is removed before a new one is appended.
            this.delete(this.size() - 1);
        }    
    }

    /** Shows the form. */
    public final void show()
    {
        AppConfig.display.setCurrent(this);
    }
}
