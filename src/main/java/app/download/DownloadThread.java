/*
 * Fetches one byte range of a URL and writes it into a shared file at the matching offset, keeping
 * its progress in downloaded so a monitor can poll it and a clone can resume it. A downloaded
 * value of -1 marks a refused range or a failed transfer; on a clean finish blockLength is set to
 * downloaded so isComplete turns true.
 */
package app.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的下载线程实现
 * 支持断点续传和多线程分块下载
 */
public class DownloadThread extends Thread {
    public final String url;
    public final File file;
    public final int index;
    public long blockLength;
    public long downloaded;

    public DownloadThread(String url, File file, int index, long blockLength, long downloaded) {
        this.url = url;
        this.file = file;
        this.index = index;
        this.blockLength = blockLength;
        this.downloaded = downloaded;
    }

    public long getBlockLength() {
        return blockLength;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /**
     * run sets the -1 marker when the response is not 206 or an exception occurs.
     */
    public boolean isUnknownLength() {
        return downloaded == -1;
    }

    @Override
    public Object clone() {
        // Copies range and progress into a new, unstarted thread; a -1 marker becomes 0, so that
        // block is fetched again from its start.
        return new DownloadThread(url, file, index, blockLength, Math.max(downloaded, 0));
    }

    public boolean isComplete() {
        // Also true after run shrinks blockLength to the bytes actually received, as with a short
        // final block.
        return blockLength <= downloaded;
    }

    @Override
    public void run() {
        if (downloaded >= blockLength) {
            return; // download completed
        }

        // start download
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Referer", url);
            conn.setRequestProperty("Charset", "UTF-8");

            // Example: index 1, blockLength 4, downloaded 1 gives position 5 and last 7, so the
            // request asks for bytes=5-7.
            long position = (index * blockLength) + downloaded;
            long last = (blockLength * (index + 1)) - 1;
            conn.setRequestProperty("Range", "bytes=" + position + "-" + last);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Mobile Safari/537.36");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // Only 206 Partial Content is accepted, because a full 200 body would not start at
            // this offset.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Mode "rwd" writes content synchronously; several threads open the same file and
                // write at disjoint offsets.
                raf = new RandomAccessFile(file, "rwd");
                raf.seek(position);

                // Interruption is checked between reads, so a pause takes effect once the current
                // read returns.
                while (!isInterrupted() && (len = is.read(buffer, 0, buffer.length)) != -1) {
                    raf.write(buffer, 0, len);
                    downloaded += len;
                }

                // Only a block read to end-of-stream without interruption is marked complete.
                if (!isInterrupted()) {
                    blockLength = downloaded; // mark as complete
                }
            } else {
                // server not support range
                downloaded = -1;
            }
        } catch (Exception e) {
            downloaded = -1;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                // ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return "SimpleDownloadThread{" +
                "downUrl='" + url + '\'' +
                ", downFile=" + file +
                ", blockIndex=" + index +
                ", blockLength=" + blockLength +
                ", downLength=" + downloaded +
                '}';
    }
}
