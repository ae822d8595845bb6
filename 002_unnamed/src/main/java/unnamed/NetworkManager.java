/*
 * Runs one background thread that takes network requests from a shared queue and hands each to a
 * free Request slot obtained from AppInit. Callers add work with enqueue, and the run loop removes
 * it with dequeue; both synchronize on the lock array, which also carries wait/notify between
 * them. The queue only ever holds one kind of request, because adding a different kind first
 * cancels and clears everything queued. Map tile tasks are de-duplicated by key and capped at 9,
 * dropping the oldest. Requests are taken from the newest end.
 */
package unnamed;

import java.util.Vector;

/**
 * 负责网络下载任务管理
 * 
 */
public final class NetworkManager extends Thread {
    /** 静态实例 */
    private static NetworkManager instance = null;
    /** 队列,初始容量为9 */
    private Vector queue = new Vector(9);
    /**
     * This holds the tile keys of queued MapDownloadTask entries at the same indices as queue, so
     * it lines up only while the queue holds map tasks alone, which enqueue ensures.
     */
    private Vector queuedIds = new Vector(9);
    /**
     * This zero-length array serves only as the monitor for synchronized blocks and wait/notify.
     */
    private byte[] lock = new byte[0];

    /**
     * This counts how many entries, from the tail, dequeue still has to scan; enqueue resets it to
     * the queue size and dequeue counts it down.
     */
    private int queueSize = 0;

    private NetworkManager() {
        //创建后未被保存
        new Vector(9);
        // The constructor starts the thread at once, so the instance returned by getInstance is
        // already running.
        start();
    }

    /**
     * Synchronizing here prevents two concurrent first calls from creating and starting two worker
     * threads.
     */
    public static synchronized  NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * 循环从队列中取出正确的下载任务，一旦有可用的客户端则分配下去运行
     */
    public final void run() {
        NetworkRequest request = null;
        Request requestSlot = null;

        while (true) {
            try {
                //取出下一个符合条件的加载任务
                while (request == null) {
                    // dequeue returns null when its scan finds nothing new, so the loop calls it
                    // again; it blocks in wait while queueSize is 0.
                    request = dequeue();
                }
                //查找空闲的线程，直到请求被取消（状态3）
                while (request.getState() != 3) {
                    if (requestSlot != null) {
                        break;
                    }
                    // This polls every 50 ms for a slot until one is obtained (the break above) or
                    // the request's state becomes 3.
                    requestSlot = AppInit.getInstance().acquireSlot();
                    try {
                        sleep(50);
                    } catch (Exception e) {
                    }
                }
                //分配具体的任务给线程
                if (request.getState() != 3) {
                    // The request is stored on the slot before anything waiting on the slot's lock
                    // is woken.
                    requestSlot.request = request;
                    synchronized (requestSlot.lock) {
                        requestSlot.lock.notify();
                    }
                } else if (requestSlot != null) {
                    //请求已取消，释放线程
                    requestSlot.state = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both are cleared so the next pass starts with a fresh dequeue and a fresh slot
            // search.
            request = null;
            requestSlot = null;
        }
    }

    /**
     * 入队，会根据请求类型，地图则删除已有的超出长度的地图下载，信令任务则顺序处理，其他请求则清空所有下载任务
     *
     * @param request 需要下载的请求
     */
    public final void enqueue(NetworkRequest request) {
        synchronized (lock) {
            if (request instanceof MapDownloadTask) {
                //如果是地图下载，则吧之前的其他类型的下载请求清空
                if (queue.size() > 0 && !(queue.elementAt(0) instanceof MapDownloadTask)) {
                    clearQueue();
                }

                MapDownloadTask task = (MapDownloadTask) request;
                //如果请求的地图已经存在于队列中，则不加入新的
                if (queuedIds.contains(task.getTileKey())) {
                    return;
                }
                //如果已经超出容量，则取消最老的下载
                if (queue.size() >= 9) {
                    MapDownloadTask removedRequest = (MapDownloadTask) queue.elementAt(0);
                    removedRequest.cancel();
                    queue.removeElementAt(0);
                    queuedIds.removeElementAt(0);
                }
                //入队
                queue.addElement(task);
                queuedIds.addElement(task.getTileKey());
            } else if (request instanceof SignalMessage) {
                if (queue.size() > 0 && !(queue.elementAt(0) instanceof SignalMessage)) {
                    //如果队列中已经有其他请求类型，清空
                    clearQueue();
                }
                //直接入队
                queue.addElement(request);
            } else {
                //其他请求，则清空所有
                clearQueue();
                queue.addElement(request);
            }
            //然后再通知监控新的加载任务
            queueSize = queue.size();
            lock.notify();
        }
    }

    /**
     * 从队列尾部向前查找下一个可执行的下载任务，非新建且未锁定的任务会被删除
     * 
     * @return req 需要进行的下载请求
     */
    private NetworkRequest dequeue() throws InterruptedException {
        synchronized (lock) {
            // This waits only once; if queueSize is still 0 after waking, the scan is skipped,
            // null is returned, and run calls again.
            if (queue.size() == 0 || queueSize == 0) {
                lock.wait();
            }

            NetworkRequest req = null;
            while (queueSize >= 1) {

                // The scan works from the tail. For example, with [A(-1), B(0), C(2)] and
                // queueSize 3, C is removed, B is kept and skipped, and A is set to 0 and returned
                // with queueSize left at 1.
                req = ((NetworkRequest) queue.elementAt(queueSize - 1));

                //新资源（状态-1）则锁定（状态0）并使用它
                if (req.getState() == -1) {
                    req.setState((byte) 0);
                    break;
                } else {
                    //已锁定的资源保留在队列中，检查下一个资源
                    if (req.getState() == 0) {
                        req = null;
                    } else {
                        //其他状态的资源，则删除
                        queue.removeElementAt(queueSize - 1);
                        if (req instanceof MapDownloadTask) {
                            // Removing at the same index keeps queuedIds aligned with queue.
                            queuedIds.removeElementAt(queueSize - 1);
                        }
                        req = null;
                    }
                }

                // The counter is not decremented when an entry is taken, so the next call rechecks
                // it, finds state 0, and moves past it.
                queueSize--;
            }

            //返回一个合格的资源数据，或者跳过
            return req;
        }
    }

    /**
     * 清空下载队列
     */
    public final void clearQueue() {
        synchronized (lock) {
            NetworkRequest req = null;

            // Each queued request is cancelled before the vectors are emptied, and queueSize 0
            // stops any scan that is in progress.
            for (int i = queue.size() - 1; i >= 0; i--) {
                req = (NetworkRequest) queue.elementAt(i);
                req.cancel();
            }

            queue.removeAllElements();
            queuedIds.removeAllElements();
            queueSize = 0;

        }
    }
}
