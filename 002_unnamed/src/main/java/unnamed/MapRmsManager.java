/*
 * Persists map tile bytes and named byte blobs in MIDP record stores, through a singleton whose
 * background thread writes queued tiles one at a time. Tile bytes go round-robin into stores "1"
 * to "10", forty records each. Store "0" keeps a header record (next slot, slot limit) followed by
 * one key plus packed store/record entry per slot, mirrored in memory by keyList and sizeList at
 * matching positions. Store "11" holds the last map centre and zoom plus keys of cached tiles near
 * it, which getData uses until the header has been loaded. Named data lives in store "12", with
 * its name table in "13", and most record reads and writes go through small wrappers that
 * serialise on storeLock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * 储存图片的RMS管理器
 */
public final class MapRmsManager implements Runnable {
	/**
	 * Created once by getInstance, whose synchronized check keeps concurrent first calls from
	 * building two managers, each with its own writer thread.
	 */
	private static MapRmsManager instance= null;
	//rms 编号
	private final static String indexStoreKey = String.valueOf(11);
	private final static String dataStoreKey = String.valueOf(12);
	private final static String nameStoreKey = String.valueOf(13);
	
	/**
	 * Tile keys in slot order: list index k matches sizeList index k and header store record k+2.
	 * It is filled by loadHeader and extended or overwritten by writeRecord.
	 */
	private Vector keyList;
	/**
	 * Packed locations with the store number in bits 8-15 and the record id in bits 0-7, e.g. 773
	 * means store "3", record 5.
	 */
	private Vector sizeList;
	/**
	 * Key-to-packed-location map read from store "11" at construction; getData consults it only
	 * until initialization and then discards it.
	 */
	private Hashtable offsetIndex;
	/**
	 * Name to dataStore record id, loaded from nameStore and updated by saveData.
	 */
	private Hashtable nameIndex;
	
	/**
	 * 1-based slot for the next tile write; slot n maps to store n/40+1 and record n%40, with
	 * multiples of 40 going to record 40 of the lower store.
	 */
	private int nextRecordId;
	private RecordStore headerStore= null;
	private RecordStore indexStore= null;
	private RecordStore dataStore= null;
	private RecordStore nameStore= null;
	/**
	 * Opened stores by name, so openStore hands back the same instance and close can shut them
	 * all.
	 */
	private Hashtable openStores;	
	/**
	 * Tile write queue, with the matching key at the same index of pendingKeys; close sets it to
	 * null, which ends the run loop.
	 */
	private Vector pendingData;
	private Vector pendingKeys;
	/**
	 * Zero-length arrays used only as monitors: queueLock wakes the writer, and storeLock
	 * serialises record-store access.
	 */
	private byte[] queueLock;
	private byte[] storeLock;
	private boolean initialized;
	/**
	 * Once true, writeRecord overwrites existing slots instead of appending, cycling back through
	 * slot 1.
	 */
	private boolean storeFull;
	/**
	 * Set by requestFlush and cleared by the writer after saveState has run.
	 */
	private boolean flushRequested;
	
	//可储存graphic数
	private int maxRecords;
	
	private MapRmsManager() {
		this.nextRecordId = 1;
		this.initialized = false;
		this.storeFull = false;
		this.flushRequested = false;
		this.queueLock = new byte[0];
		this.storeLock = new byte[0];
		// Default slot limit, equal to ten stores of forty records; loadHeader replaces it with
		// the persisted value, and writeRecord lowers it when a data store runs short of space.
		this.maxRecords = 400;
		this.keyList = new Vector(10);
		this.sizeList = new Vector(10);
		this.pendingData = new Vector(10);
		this.pendingKeys = new Vector(10);
		this.offsetIndex = new Hashtable(10);
		this.openStores = new Hashtable(10);
		//名字索引表
		this.nameIndex=new Hashtable(10);	
		// Failures to open are swallowed, leaving the affected store field null.
		try {
			this.headerStore= this.openStore("0", true);
			this.indexStore= this.openStore(indexStoreKey, true);
			this.dataStore= this.openStore(dataStoreKey, true);
			this.nameStore= this.openStore(nameStoreKey,true);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {	
		}
		// Both loads run on the caller's thread before the writer starts; the header is read later
		// on the writer thread itself.
		this.loadNameIndex();
		this.loadOffsets();
		Thread thread = new Thread(this);
		thread.start();
	}

	public static synchronized MapRmsManager getInstance(){
		if(instance == null ){
			instance=new MapRmsManager();
		}
		return instance;
	}

	/**
	 * Writer loop: it loads the header once, then sleeps on queueLock until a tile is queued or a
	 * flush is requested. Each pass handles at most one flush and one tile, then pauses 100 ms.
	 * The loop stops once close has set pendingData to null.
	 */
	public final void run() {
		while (this.pendingData != null) {
			try {
				if (!this.initialized) {
					long time= System.currentTimeMillis();
					this.loadHeader();
					System.out.println("MapRMSManager -> run : init Name List, time used: "+ (System.currentTimeMillis()-time)+" num: "+keyList.size() );
				}
				synchronized (this.queueLock) {
					// The wait is skipped when work already exists, so a notify sent before the
					// thread got here is not lost.
					if (this.pendingData.size() == 0 && !this.flushRequested) {
						this.queueLock.wait();
					}
				}
				if (this.flushRequested) {
					this.saveState();
					this.flushRequested= false;
				}
				// Only the head item is written per pass, and it is removed after writeRecord
				// returns, even if writeRecord caught an exception of its own.
				if (this.pendingData.size() > 0) {
					byte[] data= (byte[]) this.pendingData.elementAt(0);
					this.writeRecord((Long) this.pendingKeys.elementAt(0), data);
					this.pendingData.removeElementAt(0);
					this.pendingKeys.removeElementAt(0);
				}

			} catch (Exception e) {
				System.out.println("MapRMSManager -> run Exception occured "+e.toString());
				e.printStackTrace();	
			} finally {
				try {
					Thread.sleep(100);
				} catch (java.lang.InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Producer side: it queues the array by reference and wakes the writer, which stores it later
	 * on its own thread.
	 */
	public final void enqueue(Long key, 
			byte[] rgb) {
		this.pendingData.addElement(rgb);
		this.pendingKeys.addElement(key);
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
	}

	/**
	 * Returns stored tile bytes or null. Before the header is loaded, it resolves the key through
	 * offsetIndex (the entries from store "11"). Afterwards it drops offsetIndex and searches
	 * keyList linearly. Any exception returns whatever was read so far, normally null.
	 */
	public final byte[] getData(Long key) {
	    long time = System.currentTimeMillis();
		byte[] thebyte= null;
		try{
			if(!this.initialized){
				Integer sizeInfo= null;
				if((sizeInfo= (Integer)this.offsetIndex.get(key))!=null) {
					// For example, packed value 773 gives high byte 3, so store "3" is opened, and
					// low byte 5, so record 5 is read; the store is opened without create, so a
					// missing store throws and the method yields null.
					String rmsNum= String.valueOf(MapRmsManager.highByte(sizeInfo));
					int recordId= MapRmsManager.lowByte(sizeInfo);
					RecordStore rs= this.openStore(rmsNum, false);	
					thebyte= this.getRecordBytes(rs,recordId);
				}
				return thebyte;
			} else {
				//初始化完成后，索引表就无用了，清空以减少内存占用
				if(this.offsetIndex!=null){
					this.offsetIndex.clear();
					this.offsetIndex= null;
				}				
				if(this.keyList.contains(key)) {

					int theIndex= this.keyList.indexOf(key);
					Integer sizeInfo= (Integer) this.sizeList.elementAt(theIndex);
					String rmsNum= String.valueOf(MapRmsManager.highByte(sizeInfo));
					int recordId= MapRmsManager.lowByte(sizeInfo);
					RecordStore rs = this.openStore(rmsNum,false);
					thebyte= this.getRecordBytes(rs, recordId);
					return thebyte;
				}
			} 		
		}catch(Exception e){
			return thebyte;
		}
	
		return null;
	
	}
	
	//高层访问接口，通过高层分配的String型名字来储存字节数据
	//存储为rms的格式为：String名字（UTF）+对应的data index(int)
	public final void saveData(String name,byte[] content){
		// For an existing name, both the dataStore record and the nameStore record with the same
		// id are rewritten. For a new name, the bytes are appended to dataStore, and the UTF name
		// plus the new record id are appended to nameStore. Exceptions are printed, and the write
		// may be left partial.
		ByteArrayOutputStream bin= new ByteArrayOutputStream();
		DataOutputStream din= new DataOutputStream(bin);
			
		try{
			int nameIndex= 0;
			if(this.nameIndex.containsKey(name)){
				//已经存在的数据更新操作
				//根据名字索引到数据表
				nameIndex= ((Integer)this.nameIndex.get(name)).intValue();
				//更新dataStore
				this.setRecordBytes(this.dataStore,nameIndex, content, 0,
					content.length);  
				//更新nameStore中索引的名字
				bin.reset();
				//严格按照loadNameIndex里面的key-value pair顺序来
				din.writeUTF(name);
				din.writeInt(nameIndex);
				byte[] stored= bin.toByteArray();
				this.setRecordBytes(this.nameStore,nameIndex, stored, 0,
						stored.length);
				//更新内存中的索引表
				this.nameIndex.put(name, new Integer(nameIndex));
			}else{
				//新增加的数据
				//存储在dataStore里面
				nameIndex= this.addRecordBytes(this.dataStore, content, 0, content.length);
				bin.reset();
				//严格按照loadNameIndex里面的key-value pair顺序来
				din.writeUTF(name);
				din.writeInt(nameIndex);
				byte[] stored= bin.toByteArray();
				this.addRecordBytes(this.nameStore,stored, 0, stored.length);
				//在内存中添加索引信息
				this.nameIndex.put(name, new Integer(nameIndex));
			}			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				din.close();
				bin.close();
			}catch(IOException e){
				
			}
		}
		
	}

	/**
	 * An unknown name makes the lookup return null; the intValue call then throws a
	 * NullPointerException, which is silently turned into a null result.
	 */
	public final byte[] loadData(String name){
		byte[] dataByte= null;
		try{
			int nameIndex= ((Integer)this.nameIndex.get(name)).intValue();
			dataByte= this.getRecordBytes(this.dataStore, nameIndex);
		}catch(NullPointerException e){
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return dataByte;
	}
	
	
	/**
	 * Only sets the flag and wakes the writer; saveState runs later on the writer thread.
	 */
	public final void requestFlush() {
		this.flushRequested= true;
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
	}

	//读取索引库第一条记录中的三个整数，数据无效时返回null
	public final int[] readHeader() {
		// The three ints are the centre x, centre y and zoom that saveState writes; a failed read
		// leaves zeros, which the check below maps to null.
		int[] theResult= new int[3];
		byte[] header= new byte[12];
		RecordReader rr= new RecordReader(header);
		DataInputStream din= new DataInputStream(rr);
		
		try{
			this.readRecord(this.indexStore, 1, header, 0);
			rr.setBuffer(header);
			theResult[0]=  din.readInt();
			theResult[1]=  din.readInt();
			theResult[2]=  din.readInt();	
		}catch(Exception e){
		
		}finally{
			try{
				din.close();
				rr.close();
			}catch(Exception e){
				
			}
		}
		if(theResult[0] <= 0 ||
				theResult[1] <= 0 ||
				theResult[2] < 0) {
			return null;
		} else {
			return theResult;
		}
	}

	/**
	 * Persists the view state, closes each cached store and nulls the lists; nulling pendingData
	 * stops the writer loop at its next check. getInstance keeps returning this same instance
	 * afterwards.
	 */
	public final void close() {
		this.saveState();
		Enumeration enumeration = this.openStores.elements();
		while (enumeration.hasMoreElements()) {
			try {
				RecordStore rs= (RecordStore) enumeration.nextElement();
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		//取消所有的索引列表
		if(this.keyList!=null){
			this.keyList.removeAllElements();
		}
		this.keyList = null;
		if(this.sizeList!=null){
			this.sizeList.removeAllElements();
		}
		this.sizeList = null;
		if(this.pendingData!=null){
			this.pendingData.removeAllElements();
		}
		this.pendingData = null;
		if(this.pendingKeys!=null){
			this.pendingKeys.removeAllElements();
		}		
		this.pendingKeys = null;
		if(this.openStores!=null){
			this.openStores.clear();
		}
		this.openStores = null;
	}
	
	//加载nameStore里面的信息到内存，主要是数据名字和数据在RMS中存储号的对应信息
	private void loadNameIndex(){
		//用于存储从nameStore中读出来的字节
		byte[] b=null;
		// Reads nameStore records 1 to count in turn, each a UTF name followed by an int dataStore
		// id; an exception on any record stops the remaining records from loading.
		RecordReader rr=null;
		DataInputStream din=null;
		try{
			int numRecs= this.nameStore.getNumRecords();
			//从第一条出发，开始记录
			for(int i=1;i<=numRecs;i++){
				b= this.getRecordBytes(this.nameStore, i);
				rr= new RecordReader(b);
				din=new DataInputStream(rr);
				String key=din.readUTF();
				int data= din.readInt();
				this.nameIndex.put(key, new Integer(data));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(din!=null){
					din.close();
				}
				if(rr!=null){
					rr.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	//key is the Long value of the tileID, value is the packed rms num and record id
	private void loadOffsets() {
		//每个记录12个byte
		byte[] b= new byte[12];
		// One 12-byte buffer is reused for every entry in store "11": records from 2 on hold a
		// long key and a packed int, and record 1, the view state, is skipped.
		RecordReader rr= new RecordReader(b);
		DataInputStream din= new DataInputStream(rr);
		try {
			int numRecs= this.indexStore.getNumRecords();
			for (int i=2; i <= numRecs; i++) {
				//每条读取12字节：long键+int信息
				this.readRecord(this.indexStore, i, b, 0);
				rr.setBuffer(b);
				long key = din.readLong();
				int sizeInfo = din.readInt();
				this.offsetIndex.put(new Long(key), new Integer(sizeInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				din.close();
				rr.close();
			} catch (Exception e) {
			
			}
		}
	}

	
	
	
	/**
	 * Writes one tile into slot nextRecordId and records its key and packed location in keyList,
	 * sizeList and the header store. It then advances nextRecordId and rewrites header record 1.
	 * In full mode, the slot's existing records are overwritten in place; otherwise new records
	 * are appended.
	 */
	private void writeRecord(Long key, byte[] buf) {
		long time= System.currentTimeMillis();
		
		byte rmsNum = 0; 
		byte recordId = 0;
		ByteArrayOutputStream bo = null;
		DataOutputStream dout = null;
		try {
			// Past the limit, writing wraps to slot 1 in store "1" and switches to overwrite mode.
			if(this.nextRecordId > this.maxRecords){
				this.storeFull= true;
				rmsNum = 1;
				recordId = 1;
				this.nextRecordId = 1;
			}else{
				// 40 record per rms
				rmsNum= (byte)(this.nextRecordId / 40 + 1);
				// this will be less than 40
				recordId= (byte)(this.nextRecordId % 40);
				// Slot 80 gives 80/40+1=3 and 80%40=0, so it becomes store 2, record 40, while
				// slot 85 gives store 3, record 5; a store number above 10 wraps the same way as
				// the limit case.
				if (recordId == 0) {
					rmsNum--;
					recordId= 40;
				} else if (rmsNum > 10) {
					this.storeFull= true;
					rmsNum= 1;
					recordId= 1;
					this.nextRecordId= 1;
				}
			}
			
			String rmsNumStr= String.valueOf(rmsNum);
			RecordStore dataRs= this.openStore(rmsNumStr, true);

			bo = new ByteArrayOutputStream();
			dout = new DataOutputStream(bo);

			//高字节为rms编号，低字节为记录号
			int sizeInfo = (int)((recordId & 0x00ff) + (rmsNum & 0x00ff) * 256.0);

			if (this.storeFull) {
				this.setRecordBytes(dataRs, recordId, buf, 0,
						buf.length);
				// Slot n lives at list index n-1 and at header record n+1, matching the layout
				// loadHeader reads.
				this.keyList.setElementAt(key, this.nextRecordId - 1);
				this.sizeList.setElementAt(new Integer(sizeInfo), this.nextRecordId - 1);
				
				bo.reset();
				dout.writeLong(key.longValue());
				dout.writeInt(sizeInfo);
				this.setRecordBytes(this.headerStore, this.nextRecordId + 1,
						bo.toByteArray(), 0, 12);
			} else {

				// Appending expects the store's next id to equal recordId, and the header entry to
				// land at id nextRecordId+1.
				this.addRecordBytes(dataRs, buf, 0, buf.length);
				this.keyList.addElement(key);
				this.sizeList.addElement(new Integer(sizeInfo));
				//clear buffer
				bo.reset();
				dout.writeLong(key.longValue());
				dout.writeInt(sizeInfo);
				this.addRecordBytes(this.headerStore,
						bo.toByteArray(), 0, 12);
				//如果空间小于10k，则认为store满了
				if(dataRs.getSizeAvailable()<10240){
					this.storeFull= true;
					this.maxRecords= this.keyList.size() - 1;
				}
			}
			this.nextRecordId++;
			bo.reset();
			// Header record 1 is 8 bytes, the next slot followed by the limit, matching
			// loadHeader.
			dout.writeInt(this.nextRecordId);
			dout.writeInt(this.maxRecords);
			this.setRecordBytes(this.headerStore, 1,
					bo.toByteArray(), 0, 8);
			
		}catch (InvalidRecordIDException irie) {
			
			// An invalid record id deletes every cached store, including the header, index, data
			// and name stores. Empty ones are then reopened and everything is reloaded, so all
			// tiles and named data are gone and loadHeader recreates the header.
			Enumeration enumeration= this.openStores.elements();
			while (enumeration.hasMoreElements()) {
				try {
					RecordStore tmpRs = (RecordStore) enumeration.nextElement();
					String storeName = tmpRs.getName();
					tmpRs.closeRecordStore();
					RecordStore.deleteRecordStore(storeName);
				} catch (Exception e) {
				}
			}
			this.openStores.clear();
			this.nextRecordId = 1;
			this.keyList.removeAllElements();
			this.sizeList.removeAllElements();
			
			/**
			 * 清理名字索引
			 */
			this.nameIndex.clear();
			try {
				//重新打开存储空间
				this.headerStore= this.openStore("0", true);		
				this.indexStore= this.openStore(indexStoreKey, true);
				this.dataStore= this.openStore(dataStoreKey, true);
				this.nameStore= this.openStore(nameStoreKey,true);
			} catch (RecordStoreFullException e) {
				
			} catch (RecordStoreException e) {	
				
			}	
			this.storeFull= false;
			
			//重新加载名字表信息
			this.loadNameIndex();
			
			this.loadOffsets();
			this.loadHeader();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			try {
				if (dout != null) {
					dout.close();
				}
				if (bo != null) {
					bo.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills keyList and sizeList from the header store; an empty store instead gets an initial
	 * 8-byte record 1 holding the current slot and limit. initialized is set at the end even after
	 * a failure, so getData switches to keyList after the first attempt.
	 */
	private void loadHeader() {
		//12 bytes: 1 long + 1 int
		byte[] bh = new byte[12];
		RecordReader rr= null;
        DataInputStream din= null;
        
		try {
			int numRecs= this.headerStore.getNumRecords();
			if(numRecs==0){
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bo);
				//将nextRecordId和maxRecords写入byte流当中保存
				
				bo.reset();
				dout.writeInt(this.nextRecordId);
				dout.writeInt(this.maxRecords);
				//将record的header信息存进去
				this.headerStore.addRecord(bo.toByteArray(), 0, 8);
				this.initialized=true;
			}else{
				rr= new RecordReader(bh);
				din= new DataInputStream(rr);
				
				
				long tileID=0;
				int sizeInfo=0;
				//第一条记录就是存储nextRecordId和maxRecords
				this.readRecord(this.headerStore, 1, bh, 0);
				//将reocrd和readRecord结合起来
				rr.setBuffer(bh);
				this.nextRecordId= din.readInt();	
				this.maxRecords= din.readInt();
				//numRecs>maxRecords
				if(numRecs > this.maxRecords){
					this.storeFull= true;
				}
				for (int i=1; i < numRecs; i++) {
					try {
						//一条一条读取数据
						this.readRecord(this.headerStore, i + 1, bh, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					rr.setBuffer(bh);
					tileID=din.readLong();
					sizeInfo=din.readInt();
					
					this.keyList.addElement(new Long(tileID));
					this.sizeList.addElement(new Integer(sizeInfo));
				 }
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {	
			try {
				if(din!=null){
					din.close();
				}
				if(rr!=null){
					rr.close();
				}
				//建议虚拟机进行垃圾回收
				System.gc();
			} catch (Exception e) {
			}
		}
		this.initialized = true;	
	}

	
	/**
	 * Stores the map centre and zoom in store "11" record 1, then collects keys of stored tiles in
	 * a grid around the centre tile and hands them to flushIndex. getData can then find them at
	 * the next start, before the header loads. It does nothing without a map canvas.
	 */
	private void saveState() {
		if (AppState.mapCanvas == null) {	
			return;
		}
		ByteArrayOutputStream bo = null;
		DataOutputStream dout = null;
		//收集当前视野附近已缓存的tile键
		Vector timeMark= new Vector(10);
		
		MapCanvas map= AppState.mapCanvas;
		MapParams params= map.params;
		
		
		int lastSave= 0;
		try {
			lastSave= indexStore.getNumRecords();
			bo = new ByteArrayOutputStream();
			dout = new DataOutputStream(bo);
			
			bo.reset();
			
			//中心点坐标与缩放级别
			int centerX= params.center.x;
			int centerY= params.center.y;
			int zoom= params.zoom;
			dout.writeInt(centerX);
			dout.writeInt(centerY);
			dout.writeInt(zoom);
			
			if(lastSave > 0){
				this.setRecordBytes(indexStore, 1, bo.toByteArray(), 0, 12);
			}else {
				this.addRecordBytes(indexStore, bo.toByteArray(), 0, 12);
			}
			MapDownloadEntry mapBlock;
			String tileKey;
			int xVal;
			int yVal;
			int xOffsetCount;
			int yOffsetCount;
			int xCount;
			int yCount;
			
			tileKey= GeoUtil.tileKey(centerX, centerY, zoom);
			mapBlock= new MapDownloadEntry(GeoUtil.tileKey(centerX, centerY, zoom));
			xVal= GeoUtil.offsetInTileX(centerX, zoom);
			yVal= GeoUtil.offsetInTileY(centerY, zoom);
			// Counts step by 200 from the centre's offset; e.g. height 320 and yVal 50 give
			// ceil(110/200.0)+1 = 2.
			yOffsetCount= (int)Math.ceil((params.height/2 - yVal)/ 200.0) + 1;	
			xOffsetCount= (int)Math.ceil(((params.height/2) - (200 - yVal))/ 200.0) + 1;
			yCount= (int)Math.ceil((params.width/2 - xVal)/ 200.0) + 1;
			xCount= (int)Math.ceil(((params.width/2) - (200 - xVal))/ 200.0);
			
			this.addKeys(mapBlock.key, yCount, timeMark) ;
			this.addIfPresent(new Long(Long.parseLong(tileKey)), timeMark);	

			int i;
			for (i= 1; i <= xOffsetCount; i++) {
				//每循环一次，新增加一行
				tileKey= GeoUtil.neighbor(mapBlock.key, (byte)1, i);	
				this.addIfPresent(new Long(Long.parseLong(tileKey)), timeMark);
				this.addKeys(tileKey, yCount, timeMark);	
			}
			//每循环一次，新增加一列
			for (i= 1; i <= yOffsetCount; i++) {
				tileKey= GeoUtil.neighbor(mapBlock.key, (byte)0, i);
				this.addIfPresent(new Long(Long.parseLong(tileKey)), timeMark);
				this.addKeys(tileKey, yCount, timeMark);		
			}
			this.flushIndex(timeMark, bo, dout);
		} catch (Exception e) {
			e.printStackTrace();	
		} finally {
			try {
				if (dout != null) {
					dout.close();
				}
				if (bo != null) {
					bo.close();
				}
			} catch (Exception e) {
			}	
		}	
	}

	/**
	 * Keeps only keys that have a slot in keyList, so the index names only tiles with stored
	 * bytes.
	 */
	private void addIfPresent(Long key, Vector timeMark) {
		if (keyList.contains(key)) {
			timeMark.addElement(key);
		}
	}
	/**
	 * 
	 * @param tileKey 起始tile的键
	 * @param xcount x方向的节点数
	 * @param timeMark 对应内存TILE的保留标记
	 */
	private void addKeys(String tileKey, int xcount, Vector timeMark) {
		// Adds up to xcount neighbours in direction 2, then in direction 3, starting from tileKey,
		// each kept only if stored.
		Long key= null;

		for (int i= 1; i <= xcount; i++) {
			String neighbor= GeoUtil.neighbor(tileKey, (byte)2, i);
			key= new Long(Long.parseLong(neighbor));
			this.addIfPresent(key, timeMark);
		}
		for (int i= 1; i <= xcount; i++) {
			String neighbor= GeoUtil.neighbor(tileKey, (byte)3, i);
			key= new Long(Long.parseLong(neighbor));
			this.addIfPresent(key, timeMark);
		}
	}

	/**
	 * Example: 5 collected keys and 4 records (3 tile entries) give change 2, so keys 3 and 4 are
	 * appended as records 5 and 6, then keys 0 to 2 overwrite records 2 to 4. Each entry's packed
	 * value comes from sizeList, and per-entry errors are swallowed.
	 */
	private void flushIndex(Vector timeMark, ByteArrayOutputStream bo,
			DataOutputStream dout) throws RecordStoreException {
		//获得处于内存中TILE的数量
		int inMemNum= timeMark.size();
		//存储中纪录的TILE数量
		int inStoreNum= this.indexStore.getNumRecords() - 1;
		int change= inMemNum - inStoreNum;
		Long inMemKey= null;
		Integer inMemSizeInfo= null;
		// 如果内存中数目>存储中纪录的数目
		if (change > 0) {
			int inMemIndex= 0;
			//把多出的tile键追加到存储中
			for (int i= 0; i < change; i++) {
				inMemIndex = inStoreNum + i;
				inMemKey= (Long)timeMark.elementAt(inMemIndex);
				try{
					bo.reset();
					inMemSizeInfo= (Integer)this.sizeList.elementAt(this.keyList.indexOf(inMemKey));
					dout.writeLong(inMemKey.longValue());
					dout.writeInt(inMemSizeInfo);
					this.addRecordBytes(indexStore,
							bo.toByteArray(), 0, 12);
				}catch(Exception e){		
				}
			}
		}
		// Records past the collected count keep their old contents.
		inStoreNum=Math.min(inMemNum,inStoreNum);
		for (int i= 0; i < inStoreNum; i++) {
			inMemKey= (Long)timeMark.elementAt(i);
			try{
				bo.reset();
				inMemSizeInfo= (Integer)this.sizeList.elementAt(this.keyList.indexOf(inMemKey));
				dout.writeLong(inMemKey.longValue());
				dout.writeInt(inMemSizeInfo);
				this.setRecordBytes(this.indexStore,
						i + 2, bo.toByteArray(), 0, 12);
			}catch(Exception e){		
			}
		}
	}
	
	/**
	 * Wrappers hold storeLock so the writer thread and callers of getData, saveData and loadData
	 * do not use a store at once; the offset argument is ignored and copying starts at index 0.
	 */
	private int addRecordBytes(RecordStore rs,byte[] data, int offset,
			int numBytes) throws RecordStoreException {
		
		int id=0;
			synchronized(this.storeLock){
				id= rs.addRecord(data,0,numBytes);
			}
		return id;
	}
	
	private byte[] getRecordBytes(RecordStore rs,int recordId) throws RecordStoreException {
		byte[] data=null;
			synchronized(this.storeLock){
				data= rs.getRecord(recordId);
			}
		return data;
	}
	
	/**
	 * Returns the cached store for the name, or opens it (creating it when asked) and caches it; a
	 * cached store is returned regardless of create.
	 */
	private RecordStore openStore(String RecordStoreName,boolean create) throws RecordStoreException {
		if (this.openStores.containsKey(RecordStoreName)){
			return (RecordStore)this.openStores.get(RecordStoreName);
		} else {
			RecordStore rs = null;
				synchronized(this.storeLock){
					rs= RecordStore.openRecordStore(RecordStoreName, create);
				}
			if (rs != null) {	
				this.openStores.put(RecordStoreName,rs);
			}
			return rs;
		}
	}
	
	private int readRecord(RecordStore rs,int recordNum,byte[] buf, int offset) throws RecordStoreException {
		int numBytes=0;
			synchronized(this.storeLock){
				numBytes=rs.getRecord(recordNum, buf, 0);
			}
		return numBytes;
	}
		
	private void setRecordBytes(RecordStore rs,int recordNum,byte[] newData,int offset, int numBytes) throws RecordStoreException {
			synchronized(this.storeLock){
				rs.setRecord(recordNum, newData, 0, numBytes);
			}

	}
	
	/**
	 * Store number, taken from bits 8-15 of a packed location.
	 */
	private static byte highByte(Integer twoBytes) {
		return (byte)(twoBytes.intValue() >> 8);
	}
	
	/**
	 * The byte cast keeps the low 8 bits, the record id; ids up to 40 fit in a signed byte.
	 */
	private static byte lowByte(Integer twoBytes) {
		return (byte)((twoBytes.intValue() << 8) >> 8);
	}	
}
