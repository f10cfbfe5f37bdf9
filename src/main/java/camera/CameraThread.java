/*
 * Runs tasks on one reference-counted background HandlerThread. acquireAndPost raises the count
 * and posts; post creates the thread on demand and refuses when nothing is open; release lowers
 * the count and stops the thread at zero. Every step holds the same lock, and nested synchronized
 * blocks on it are allowed because the same thread already owns it.
 */
package camera;

import android.os.Handler;
import android.os.HandlerThread;

public class CameraThread {
    public static CameraThread instance;

    /**
     * 声明“同步锁”
     */
    public final Object lock;
    /**
     * 处理消息的线程声明
     */
    public HandlerThread thread;
    /**
     * 将消息分发给指定线程
     */
    public Handler handler;
    /**
     * 记录当前打开(尚未释放)的次数
     */
    public int openCount;

    /**
     * 获取单例对象
     * @return CameraThread 类的实例对象
     */
    public static CameraThread getInstance() {
        if (instance == null) {
            instance = new CameraThread();
        }

        return instance;
    }

    /**
     * 构造函数
     */
    public CameraThread() {
        openCount = 0;
        lock = new Object();
    }

    /**
     * 检查线程，确保线程正常创建且运行
     */
    public final void ensureThread() {
        synchronized (lock) {
            // handler 已创建，说明线程已在运行
            if (handler != null) {
                return;
            }

            // 未打开时不允许创建线程
            if (openCount <= 0) {
                // Posting without a prior acquireAndPost fails here rather than starting an
                // unowned thread.
                throw new IllegalStateException("CameraThread is not open");
            }

            thread = new HandlerThread("CameraThread");
            thread.start();

            // getLooper waits until the started thread has its looper, so tasks posted through
            // this handler run on that thread.
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * 释放一次打开，计数归零时停止线程
     */
    public void release() {
        synchronized (lock) {
            // Only reaching exactly zero stops the thread. After two acquires the first release
            // leaves 1 and the thread keeps running; the second stops it.
            if (--openCount == 0) {
                stopThread();
            }
        }
    }

    public void post(Runnable task) {
        synchronized (lock) {
            ensureThread();
            handler.post(task);
        }
    }

    public void acquireAndPost(Runnable task) {
        synchronized (lock) {
            openCount++;
            post(task);
        }
    }

    public final void stopThread() {
        synchronized (lock) {
            // quit ends the looper without running tasks still queued. Clearing both fields lets
            // the next ensureThread start a new thread.
            thread.quit();
            thread = null;
            handler = null;
        }
    }
}
