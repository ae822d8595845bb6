/*
 * Browses a paged word list stored as resources under /dict. One page of headwords is kept in
 * memory, with a selected cursor and a scrolling window of nine rows. Resources are read through
 * the MIDlet class, decoded by a shared GbDecoder and split on newlines, and a top-level index of
 * per-page keys chooses which page file to load. The next, previous, find and seek methods move
 * cursor and windowStart, and they swap pages when the cursor crosses a page edge. A definition is
 * the line of a .dat file whose position equals the cursor; the sa and as lists are looked up the
 * same way, each with its own index, page list and loaded page number.
 */
package dictData;

import data.TextItem;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class DictionaryIndex{
    /**
     * One decoder instance serves every index and every decode call, because decode is static.
     */
    private static GbDecoder decoder=new GbDecoder();
    /**
     * Headwords of the page numbered page, in file order; cursor, windowStart and lastCursor are
     * positions in this list and are reset each time it is reloaded.
     */
    private Vector pageWords=new Vector();
    /**
     * asWords and saWords each hold a single loaded page of their list; asPage and saPage record
     * which page that is.
     */
    private Vector asWords=new Vector();
    private Vector saWords=new Vector();
    protected String[] saIndex;
    protected String[] asIndex;
    /**
     * Lowercased page keys from the top-level index, filled once by the constructor; findPage and
     * the page-edge checks in next and previous depend on its length.
     */
    protected String[] pageIndex;
    /**
     * Index of the top visible row; next and previous keep the cursor within nine rows below it.
     */
    private int windowStart=0;
    private int cursor=0;
    /**
     * Last valid index of pageWords, recomputed on every page load and used to clamp the cursor at
     * the end of the list.
     */
    private int lastCursor=0;
    private int page=0;
    private int saPage=0;
    private int asPage=0;
    protected String dictName;
    /**
     * Cached on the first readResource call and used only as the anchor for getResourceAsStream.
     */
    static Class midletClass;

    /**
     * The page index must be loaded before any page, because navigation reads pageIndex.length;
     * the cursor starts on the first word of page 0.
     */
    public DictionaryIndex(String dictName){
        this.dictName=dictName;
        loadPageIndex();
        loadWordPage(0);
    }

    public final TextItem current(){
        return new DictEntry((String)pageWords.elementAt(cursor));
    }

    /**
     * Indices are relative to the loaded page, and any index outside it gives null instead of an
     * exception.
     */
    public final TextItem entryAt(int i){
        if(i<0||i>=pageWords.size()){
            return null;
        }
        return new DictEntry((String)pageWords.elementAt(i));
    }

    public final int getWindowStart(){
        return windowStart;
    }

    public final int getCursor(){
        return cursor;
    }

    public final int getPage(){
        return page;
    }

    public final boolean isCursor(int index){
        return cursor==index;
    }

    /**
     * This returns true on every path, so callers cannot tell an exact hit from the nearest
     * position. It first tries the loaded page, then the page that findPage picks, and then it
     * falls back to a page edge.
     */
    public final boolean find(TextItem word){
        if(seekInPage(word.getText().toLowerCase())){
            return true;
        }
        switchPage(word.getText().toLowerCase());
        if(seekInPage(word.getText().toLowerCase())){
            return true;
        }
        // The word sorts after everything on the last page, so the cursor stays on the final word
        // and the window starts at it.
        if(page>=pageIndex.length-1&&((String)pageWords.lastElement()).compareTo(word.getText().toLowerCase())<0){
            cursor=lastCursor;
            windowStart=cursor;
        } else if(((String)pageWords.lastElement()).compareTo(word.getText().toLowerCase())<0){
            loadWordPage(page+1);
        }
        return true;
    }

    /**
     * Selects the first entry not less than word. For example, with entries apple, bank, bank1 and
     * cat, "bank" selects row 1 and "bat" selects row 3. A word outside the first-to-last range
     * returns false and leaves the cursor alone.
     */
    private boolean seekInPage(String word){
        if(pageWords==null||pageWords.size()==0){
            return false;
        }
        if(((String)pageWords.firstElement()).toLowerCase().compareTo(word)>0
           ||((String)pageWords.lastElement()).toLowerCase().compareTo(word)<0){
            return false;
        } else{
            Object current;
            for(int i=0;i<pageWords.size();i++){
                current=pageWords.elementAt(i);
                if(current.toString().toLowerCase().compareTo(word)>=0){
                    windowStart=i;
                    cursor=i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This checks only the loaded page and never moves the cursor. An entry matches when, trimmed
     * and lowercased, it equals word or word plus "1", so "bank" matches the entry "bank1".
     */
    public final boolean containsWord(String word){
        word=word.toLowerCase();
        if(pageWords==null||pageWords.size()==0){
            return false;
        }
        if(((String)pageWords.firstElement()).toLowerCase().compareTo(word)>0
           ||((String)pageWords.lastElement()).toLowerCase().compareTo(word)<0){
            return false;
        } else{
            Object current;
            for(int i=0;i<pageWords.size();i++){
                current=pageWords.elementAt(i);
                if(current.toString().trim().toLowerCase().equals(word)||current.toString().trim().toLowerCase().equals(word.concat("1"))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The page that findPage picks is loaded, which resets the cursor and window to row 0.
     */
    private boolean switchPage(String word){
        findPage(word);
        loadWordPage(page);
        return true;
    }

    /**
     * For dictName "ec" and p 3 the path is /dict/ec/3.idx. The first line is a header and is
     * skipped, each later line ending in a newline becomes a word, and any text after the last
     * newline is dropped.
     */
    private boolean loadWordPage(int p){
        String idxContent=null;
        StringBuffer sb;
        (sb=new StringBuffer(256)).append("/dict/").append(dictName)
                .append("/").append(p).append(".idx");
        byte[] idx=readResource(sb.toString());
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);
        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        // A missing or empty first line returns false before pageWords is cleared, so the previous
        // page and its cursor remain in effect.
        if((newLine=idxContent.indexOf('\n'))<=0){
            return false;
        }
        pageWords.removeAllElements();
        int prevLine=newLine+1, i=0;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            pageWords.addElement(idxContent.substring(prevLine, newLine));
            prevLine=newLine+1;
        }
        page=p;
        cursor=0;
        windowStart=0;
        lastCursor=pageWords.size()-1;
        return true;
    }

    /**
     * This stops at the first key that sorts after word, or at the last page if none does; with
     * keys d, m and t, "k" gives 1 and "z" gives 2. It writes the page field directly, so the
     * caller must load that page to keep pageWords in step.
     */
    private int findPage(String word){
        for(int i=0;i<pageIndex.length;i++){
            page=i;
            if(pageIndex[i].compareTo(word)>0){
                break;
            }
        }
        return page;
    }

    private void loadPageIndex(){
        String idxContent=null;
        byte[] idx=readResource(new StringBuffer().append("/dict/").append(dictName).append(".idx").toString());
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);
        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        if((newLine=idxContent.indexOf('\n'))<=0){
            return;
        }
        // The header count sizes the array, so a file with more key lines than that count throws
        // ArrayIndexOutOfBoundsException.
        int size=Integer.parseInt(idxContent.substring(0, newLine));
        // The array is allocated only on the first call, so later calls reuse its original length.
        if(pageIndex==null){
            pageIndex=new String[size];
        }
        int prevLine=newLine+1, i=0;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            pageIndex[i++]=idxContent.substring(prevLine, newLine).toLowerCase();
            prevLine=newLine+1;
        }
    }

    /**
     * Paths are resolved through Class.getResourceAsStream on the MIDlet class, so they are
     * absolute within the application's resources. It returns null when the resource is missing or
     * an IOException occurs.
     */
    public static final byte[] readResource(String resource){
        InputStream is;
        if((is=(midletClass==null ? (midletClass=loadClass("javax.microedition.midlet.MIDlet")) : midletClass).
            getResourceAsStream(resource))==null){
            return null;
        }
        try{
            // The buffer is sized from available() and filled in chunks of at most 1024 bytes. A
            // stream that ends early leaves the rest of the buffer zero.
            byte[] buffer=new byte[is.available()];
            for(int offset=0, rd=0;offset<buffer.length;offset+=rd){
                rd=is.read(buffer, offset, buffer.length-offset>1024 ? 1024
                           :buffer.length-offset);
                if(rd==-1){
                    break;
                }
            }
            is.close();
            return buffer;
        } catch(IOException ex){
            return null;
        }
    }

    // Get class by name, used for loading MIDlet class
    static final Class loadClass(String name){
        // Wrapping ClassNotFoundException in NoClassDefFoundError makes the failure unchecked, so
        // readResource needs no handler for it.
        try{
            return Class.forName(name);
        } catch(ClassNotFoundException x){
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    /**
     * This returns the number of chars written to dst. Callers build Strings from that count
     * rather than from dst.length, so the unused end of the buffer is excluded.
     */
    public static final int decode(byte[] src, int srcLen, char[] dst, int dstLen){
        return decoder.decode(src, srcLen, dst, dstLen);
    }

    public final int next(){
        cursor++;
        // The window scrolls once the cursor would be a tenth row; for example, windowStart 0 with
        // cursor moving from 8 to 9 sets windowStart to 1.
        if(cursor-windowStart>=9){
            // On the last page the cursor steps back if it passed the final word. The window also
            // stops scrolling once the rows from windowStart to lastCursor number fewer than nine.
            if(page==pageIndex.length-1){
                if(cursor>=pageWords.size()){
                    cursor--;
                    return 0;
                }
                if(lastCursor-windowStart<9){
                    return 0;
                }
            }
            windowStart++;
        }
        // Moving past the end of any other page loads the next page, which puts the cursor and
        // window at row 0. On the last page the cursor steps back and the window starts at it.
        if(cursor>=pageWords.size()){
            if(page+1<pageIndex.length){
                page++;
                loadWordPage(page);
            } else{
                cursor--;
                windowStart=cursor;
            }
        }
        return 0;
    }

    public final int previous(){
        cursor--;
        if(cursor<windowStart){
            windowStart--;
        }
        // Crossing to the previous page puts the cursor on its last word at the bottom of a
        // nine-row window; with lastCursor 20, windowStart becomes 12.
        if(cursor<0){
            if(page>0){
                page--;
                loadWordPage(page);
                cursor=lastCursor;
                windowStart=cursor-9+1;
            } else{
                cursor=0;
                windowStart=0;
                return 0;
            }
        }
        // A short page can produce a negative start, for example 4-9+1 = -4 for five words, which
        // is clamped here.
        if(windowStart<0){
            windowStart=0;
        }
        return 0;
    }

    /**
     * Every type is answered for the word under the cursor: 0 is the main definition, 1 is sa and
     * 2 is as. Any other dtype gives null.
     */
    public final String fetch(int dtype, int id){
        switch(dtype){
        case 0:
            return readDefinition(cursor);
        case 1:
            return getSaDefinition(cursor);
        case 2:
            return getAsDefinition(cursor);
        }
        return null;
    }

    /**
     * The .dat file has no header line, so its line n lines up with pageWords index n even though
     * the .idx file starts with a header. For example, n 2 returns the third line. The file is
     * read and decoded on every call, and the method returns null if the file has fewer lines.
     */
    public final String readDefinition(int n){
        String defContent=null;
        StringBuffer sb;
        (sb=new StringBuffer(256)).append("/dict/").append(dictName)
                .append("/").append(page).append(".dat");
        byte[] dat=readResource(sb.toString());
        char[] datBuffer=new char[dat.length];
        int datLength=decode(dat, dat.length, datBuffer, datBuffer.length);
        defContent=new String(datBuffer, 0, datLength);
        int newLine,prevLine=0,count=0;
        newLine=defContent.indexOf('\n');
        while(newLine>=0&&count<=n){
            if(count==n){
                return defContent.substring(prevLine, newLine).replace('_', ' ');
            }
            prevLine=newLine+1;
            newLine=defContent.indexOf('\n', prevLine);
            count++;
        }
        return null;
    }

    public final String getSaDefinition(int n){
        // The != compares references, so this lookup runs only when dictName is the same instance
        // as the "ec" literal; any other value gives null.
        if(dictName!="ec"){
            return null;
        }
        String str=((String)pageWords.elementAt(n)).replace('_', ' ');
        String seek;
        // A trailing '1' is dropped; entries numbered 2..9 are not looked up
        if(str.charAt(str.length()-1)=='1'){
            seek=str.substring(0, str.length()-1);
        } else if(str.charAt(str.length()-1)>'1'&&str.charAt(str.length()-1)<='9'){
            return null;
        } else{
            seek=str;
        }
        // The sa index and a new sa page are loaded only when seek falls outside the loaded sa
        // page. The page is chosen the same way findPage chooses one.
        if(saWords.size()==0||seek.compareTo((String)saWords.firstElement())<0||seek.compareTo((String)saWords.lastElement())>0){
            if(saIndex==null){
                loadSaIndex();
            }
            int fpage=0;
            for(int i=0;i<saIndex.length;i++){
                fpage=i;
                if(saIndex[i].compareTo(seek)>0){
                    break;
                }
            }
            loadSaPage(fpage);
        }
        for(int i=saWords.size()-1;i>=0;i--){
            int vcom;
            if((vcom=seek.compareTo((String)saWords.elementAt(i)))<0){
                continue;
            }
            if(vcom<=0){
                String defContent=null;
                StringBuffer sb;
                (sb=new StringBuffer(256)).append("/dict/sa/").append(saPage).append(".dat");
                byte[] dat=readResource(sb.toString());
                char[] datBuffer=new char[dat.length];
                int datLength=decode(dat, dat.length, datBuffer, datBuffer.length);
                defContent=new String(datBuffer, 0, datLength);
                int newLine,prevLine=0,count=0;
                newLine=defContent.indexOf('\n');
                while(newLine>=0&&count<=i){
                    if(count==i){
                        return defContent.substring(prevLine, newLine).replace('_', ' ');
                    }
                    prevLine=newLine+1;
                    newLine=defContent.indexOf('\n', prevLine);
                    count++;
                }
            }
            break;
        }
        return null;
    }

    /**
     * This mirrors getSaDefinition step for step but uses the as index, the asWords page list,
     * asPage and /dict/as files.
     */
    public final String getAsDefinition(int n){
        if(dictName!="ec"){
            return null;
        }
        String str=((String)pageWords.elementAt(n)).replace('_', ' ');
        String seek;
        // A trailing '1' is dropped; entries numbered 2..9 are not looked up
        if(str.charAt(str.length()-1)=='1'){
            seek=str.substring(0, str.length()-1);
        } else if(str.charAt(str.length()-1)>'1'&&str.charAt(str.length()-1)<='9'){
            return null;
        } else{
            seek=str;
        }
        if(asWords.size()==0||seek.compareTo((String)asWords.firstElement())<0||seek.compareTo((String)asWords.lastElement())>0){
            if(asIndex==null){
                loadAsIndex();
            }
            int fpage=0;
            for(int i=0;i<asIndex.length;i++){
                fpage=i;
                if(asIndex[i].compareTo(seek)>0){
                    break;
                }
            }
            loadAsPage(fpage);
        }
        for(int i=asWords.size()-1;i>=0;i--){
            int vcom;
            if((vcom=seek.compareTo((String)asWords.elementAt(i)))<0){
                continue;
            }
            if(vcom<=0){
                String defContent=null;
                StringBuffer sb;
                (sb=new StringBuffer(256)).append("/dict/as/").append(asPage).append(".dat");
                byte[] dat=readResource(sb.toString());
                char[] datBuffer=new char[dat.length];
                int datLength=decode(dat, dat.length, datBuffer, datBuffer.length);
                defContent=new String(datBuffer, 0, datLength);
                int newLine,prevLine=0,count=0;
                newLine=defContent.indexOf('\n');
                while(newLine>=0&&count<=i){
                    if(count==i){
                        return defContent.substring(prevLine, newLine).replace('_', ' ');
                    }
                    prevLine=newLine+1;
                    newLine=defContent.indexOf('\n', prevLine);
                    count++;
                }
            }
            break;
        }
        return null;
    }

    /**
     * This uses the same format as the top-level page index: a count line, then one lowercased key
     * per line. The array is sized only on the first load.
     */
    public final void loadSaIndex(){
        String idxContent=null;
        byte[] idx=readResource("/dict/sa.idx");
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);
        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        if((newLine=idxContent.indexOf('\n'))<=0){
            return;
        }
        int size=Integer.parseInt(idxContent.substring(0, newLine));
        if(saIndex==null){
            saIndex=new String[size];
        }
        int prevLine=newLine+1, i=0;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            saIndex[i++]=idxContent.substring(prevLine, newLine).toLowerCase();
            prevLine=newLine+1;
        }
    }

    public final void loadAsIndex(){
        String idxContent=null;
        byte[] idx=readResource("/dict/as.idx");
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);
        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        if((newLine=idxContent.indexOf('\n'))<=0){
            return;
        }
        int size=Integer.parseInt(idxContent.substring(0, newLine));
        if(asIndex==null){
            asIndex=new String[size];
        }
        int prevLine=newLine+1, i=0;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            asIndex[i++]=idxContent.substring(prevLine, newLine).toLowerCase();
            prevLine=newLine+1;
        }
    }

    /**
     * This parses a page file like loadWordPage but fills asWords and never touches the main
     * cursor. On a missing header it returns early, leaving asWords and asPage unchanged.
     */
    public final void loadAsPage(int p){
        String idxContent=null;
        StringBuffer sb;
        (sb=new StringBuffer(256)).append("/dict/").append("as")
                .append("/").append(p).append(".idx");
        byte[] idx=readResource(sb.toString());
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);

        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        if((newLine=idxContent.indexOf('\n'))<=0){
            return;
        }
        asWords.removeAllElements();
        int prevLine=newLine+1;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            asWords.addElement(idxContent.substring(prevLine, newLine));
            prevLine=newLine+1;
        }
        this.asPage=p;
    }

    /**
     * This is the sa counterpart of loadAsPage and sets saPage only after saWords has been
     * refilled.
     */
    public final void loadSaPage(int p){
        String idxContent=null;
        StringBuffer sb;
        (sb=new StringBuffer(256)).append("/dict/").append("sa")
                .append("/").append(p).append(".idx");
        byte[] idx=readResource(sb.toString());
        char[] idxBuffer=new char[idx.length];
        int idxLength=decode(idx, idx.length, idxBuffer, idxBuffer.length);

        idxContent=new String(idxBuffer, 0, idxLength);
        int newLine;
        if((newLine=idxContent.indexOf('\n'))<=0){
            return;
        }
        saWords.removeAllElements();
        int prevLine=newLine+1;
        while((newLine=idxContent.indexOf('\n', prevLine))>=0){
            saWords.addElement(idxContent.substring(prevLine, newLine));
            prevLine=newLine+1;
        }
        this.saPage=p;
    }

    /**
     * The line argument is not checked against the page size, so callers must pass a valid row or
     * current() will throw. The page is reloaded only when p differs from the current page.
     */
    public final void seek(int p, int line){
        if(this.page!=p){
            loadWordPage(p);
            this.page=p;
        }
        this.windowStart=line;
        this.cursor=line;
        lastCursor=pageWords.size()-1;
    }
}
