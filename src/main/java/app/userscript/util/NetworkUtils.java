/*
 * Helpers for fetching over HTTP with HttpURLConnection, reading local files and resolving URLs.
 * The download and fetch methods each open a GET connection with a five second read timeout and
 * caching off, and copy the body in 4096-unit chunks. They release the stream and connection in
 * finally and report failure by returning false or null after logging through Logger2. fetchText
 * decodes text through BomAwareReader, taking the charset from the Content-Type header.
 */
package app.userscript.util;

import android.util.Log;

import okhttp3.MediaType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class NetworkUtils {
    /**
     * Tag for every log call here. Logger2.log discards the messages, so failures leave no visible
     * trace.
     */
    public static final String TAG = "d.h.d.e.b";

    public static boolean downloadToFile(String url, File out) {
        if (url == null || url.isEmpty() || out == null) {
            return false;
        }
        byte[] buffer = new byte[4096];
        InputStream ins = null;
        OutputStream outs = null;
        HttpURLConnection conn = null;

        try {
            // The output stream is opened before connecting, so the file is created or truncated
            // even when the download later fails.
            outs = new BufferedOutputStream(new FileOutputStream(out));
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            // Only a read timeout is set; no connect timeout is set here.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            ins = conn.getInputStream();

            int size;
            while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
                if (size > 0) {
                    outs.write(buffer, 0, size);
                }
            }

            // true is returned only after the whole body has been copied, and finally still closes
            // the streams and disconnects before the caller sees it.
            return true;
        } catch (MalformedURLException e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } catch (FileNotFoundException e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
            if (outs != null) {
                try {
                    outs.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;
    }

    /**
     * Returns the body as a string, or null on any failure, including a null or malformed url or
     * an HTTP error status.
     */
    public static String fetchText(String url) {
        StringBuilder content = new StringBuilder();
        char[] buffer = new char[4096];
        Reader reader = null;
        HttpURLConnection connection = null;

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // The charset parameter of the Content-Type header is passed as the charset name; a
            // byte order mark in the body takes precedence over it.
            MediaType type = connection.getContentType() == null ? null : MediaType.parse(connection.getContentType());
            // MediaType.parse returns null for a header it cannot parse, and charset is null when
            // there is no charset parameter. Either way BomAwareReader gets null and, absent a
            // mark, uses the platform default.
            Charset charset = type == null ? null : type.charset();
            reader = new BomAwareReader(inputStream, charset == null ? null : charset.name());

            int size;
            while ((size = reader.read(buffer, 0, buffer.length)) != -1) {
                if (size > 0) {
                    content.append(buffer, 0, size);
                }
            }

            try {
                // Close and null out here so the finally block does not close or disconnect a
                // second time.
                reader.close();
            } catch (Exception e) {
            }
            reader = null;
            connection.disconnect();
            connection = null;

            return content.toString();
        } catch (MalformedURLException e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));

            // Log the server's error response body, if there is one
            try {
                // HttpURLConnection throws IOException from getInputStream for error statuses such
                // as 404. getErrorStream then holds the server's error body, or null if there is
                // none.
                InputStream errorInputStream = connection != null ? connection.getErrorStream() : null;
                if (errorInputStream != null) {
                    // No charset is taken from the header here, so only a mark or the platform
                    // default decides decoding.
                    reader = new BomAwareReader(errorInputStream, null);

                    try {
                        StringBuilder errorResponse = new StringBuilder();

                        int size;
                        while ((size = reader.read(buffer, 0, buffer.length)) != -1) {
                            if (size > 0) {
                                errorResponse.append(buffer, 0, size);
                            }
                        }

                        reader.close();
                        reader = null;
                        Logger2.logDebug(TAG, errorResponse.toString());
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            Logger2.logDebug(TAG, Log.getStackTraceString(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached after any caught exception; the error body is only logged, never returned.
        return null;
    }

    /**
     * Reads line by line with the default charset and appends "\n" after each line, so "a\r\nb"
     * becomes "a\nb\n" and line endings are normalised. A missing file gives null, but a read
     * error gives whatever text was read so far.
     */
    public static String readTextFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append("\n");
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text.toString();
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.exists()) {
            // A missing file and a read failure both give an empty array, so callers cannot tell
            // them from an empty file.
            return new byte[0];
        }
        byte[] buffer = new byte[4096];
        InputStream ins = null;
        ByteArrayOutputStream classBytes = null;

        try {
            ins = new BufferedInputStream(new FileInputStream(file));
            classBytes = new ByteArrayOutputStream();
            int size;
            while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
                if (size > 0) {
                    classBytes.write(buffer, 0, size);
                }
            }
            ins.close();
            return classBytes.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new byte[0];
    }

    public static String resolveUrl(String url, String parentUrl) {
        try {
            // With a null parent, url must be absolute. Otherwise it is resolved against the
            // parent, so b.js against a parent path ending in /dir/a.js gives the same base with
            // /dir/b.js.
            URL parentUrlObj = parentUrl == null ? null : new URL(parentUrl);
            return new URL(parentUrlObj, url).toURI().toString();
        } catch (Exception e) {
            // Malformed input, or a result that toURI rejects such as one with unencoded spaces,
            // gives null.
            return null;
        }
    }
}
