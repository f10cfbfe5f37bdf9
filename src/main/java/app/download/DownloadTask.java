/*
 * Downloads one URL into a local file by splitting it into equal byte ranges, each fetched by its
 * own DownloadThread, while a ProgressMonitor thread polls those threads every half second. start2
 * sizes the file, then either restarts threads kept from an earlier pause or asks the server for
 * the total length and creates fresh threads, and finally starts the monitor. The monitor sums the
 * bytes still missing, reports the fraction done to the listener, drops finished threads and
 * pauses the whole task when a thread reports an unknown length. The threads array and state are
 * shared by the caller's thread and the monitor.
 */
package app.download;

import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.Logger2;

/**
 * 下载任务管理器
 * 负责管理多线程下载任务，支持断点续传和进度监控
 * 主要功能：
 * - 多线程分块下载
 * - 断点续传支持
 * - 下载进度监控
 * - 下载状态管理
 */
public class DownloadTask {
    public final String url;    // 下载URL
    public final String path;   // 本地保存路径
    /**
     * One slot per block; null means the block finished, and non-null slots survive a pause so
     * start2 can resume them.
     */
    public final DownloadThread[] threads;  // 下载线程数组
    public final int blockCount;  // 分块数量
    /**
     * Stays 0 until the first successful length query in start2; the monitor divides by it when
     * reporting progress.
     */
    public long totalLength;    // 文件总长度
    public ProgressListener listener;  // 进度监听器
    /**
     * Starts at 2, so a new task counts as paused and start2 will run it.
     */
    public int state;           // 任务状态：1 结束或失败，2 暂停，4 运行中
    public ProgressMonitor monitor;  // 进度监控线程

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public DownloadTask(String url, String path, int blockCount) {
        this.url = url;
        this.path = path;
        this.blockCount = blockCount;
        this.threads = new DownloadThread[blockCount];
        this.state = 2;
    }

    /**
     * Sends a HEAD request and returns Content-Length only for a 200 response; any other code or
     * an exception yields 0, which start2 treats as failure.
     */
    public static long fetchContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setRequestProperty("Referer", url);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Mobile Safari/537.36");

            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return conn.getContentLengthLong();
                }
                return conn.getContentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return 0;
    }

    /**
     * Only a running task (state 4) is paused; the thread objects are kept so start2 can resume
     * them, and each stops at its next read-loop check.
     */
    public void pause() {
        Logger2.log("pause task");

        if (state == 1 || state == 2) {
            return;
        }

        state = 2;
        monitor.interrupt();
        for (Thread thread : threads) {
            if (thread != null) {
                thread.interrupt();
                Logger2.log("interrupt thread: %s", thread);
            }
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if the task has finished or is already running; if the file cannot be created
     * the task is marked finished.
     */
    public void start2() {
        if (state == 1 || state == 4) {
            return;
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                boolean ret = file.createNewFile();
                if (!ret) {
                    state = 1;
                    return;
                }
            }
            // On a first start totalLength is still 0 here, so an existing file is cut to zero
            // length before the fresh download.
            if (file.length() != totalLength) {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.setLength(totalLength);
                raf.close();
            }
            boolean resume = false;
            // A Thread can run only once, so each kept thread is replaced by a clone carrying its
            // progress; this path skips the length query and reuses totalLength.
            for (int i = 0; i < blockCount; i++) { // resume threads
                if (threads[i] != null) {
                    threads[i] = (DownloadThread) threads[i].clone();
                    Logger2.log("resume thread: %s", threads[i]);
                    threads[i].start();
                    resume = true;
                }
            }
            if (resume) {
                state = 4;
                monitor = new ProgressMonitor();
                monitor.start();
                return;
            }

            totalLength = fetchContentLength(url);
            if (totalLength <= 0) {
                state = 1;
                return;
            }

            // start multiple threads to download
            long blockLength;
            // Rounds up so the blocks cover every byte, e.g. 10 bytes over 3 blocks gives 4,
            // ranges 0-3, 4-7 and 8-11; an HTTP range may reach past the end.
            if (totalLength % blockCount == 0) {
                blockLength = totalLength / blockCount;
            } else {
                blockLength = totalLength / blockCount + 1;
            }

            for (int i = 0; i < blockCount; i++) {
                threads[i] = new DownloadThread(url, file, i, blockLength, 0);
                threads[i].setPriority(Thread.NORM_PRIORITY + 2);
                threads[i].start();
            }

            state = 4;
            monitor = new ProgressMonitor();
            monitor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ProgressMonitor extends Thread {

        @Override
        public void run() {
            if (state == 2) {
                return;
            }
            try {
                long remained = totalLength;
                while (!isInterrupted() && remained > 0) { // monitor progress
                    sleep(500);

                    remained = 0;
                    for (int i = 0; i < blockCount; i++) {
                        if (threads[i] != null) {
                            if (threads[i].isComplete()) {
                                // Clearing the slot makes later ticks and a resume skip this
                                // block.
                                threads[i].interrupt();
                                threads[i] = null;
                            } else {
                                // A thread that got no range support or hit an error pauses the
                                // whole task.
                                if (threads[i].isUnknownLength()) {
                                    pause();
                                    return;
                                }
                                remained += (threads[i].getBlockLength() - threads[i].getDownloaded());
                            }
                        }
                    }
                    if (remained == 0) {
                        state = 1; // download finished
                    }
                    if (listener != null) {
                        // Example: totalLength 1000 with 250 bytes remaining reports 0.75; nothing
                        // remaining reports 1.
                        listener.onProgress(1 - remained * 1.0f / totalLength);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
