/*
 * Timber tree that writes log lines through a java.util.logging Logger into a rotating set of
 * files. The builder creates the directory and attaches a size-limited rotating FileHandler whose
 * formatter prints only the message, then hands logger, handler, path and settings to the tree.
 * Each log call filters by Android priority, builds one line with timestamp, label, tag and
 * thread, and passes it on at a matching java.util.logging level. getLogFiles finds the rotated
 * files by the same naming rule the handler uses.
 */
package app.ui;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import timber.log.Timber;

public class FileLogTree extends Timber.Tree {
    public final FileHandler handler;
    public final String filePath;
    public final Logger logger;
    public final int maxFiles;
    public final int level;

    public FileLogTree(Logger logger, FileHandler handler, String filePath, int maxFiles, int level) {
        this.logger = logger;
        this.handler = handler;
        this.filePath = filePath;
        this.maxFiles = maxFiles;
        this.level = level;
    }

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        // Android priorities run from VERBOSE 2 up to ASSERT 7, so with the default DEBUG level
        // only VERBOSE calls are dropped, before any formatting is done.
        if (priority < level) {
            return;
        }
        logger.log(toJavaLevel(priority), formatMessage(priority, tag, message));
        // The throwable goes in a second record with an empty message, so the file gets a blank
        // line followed by the stack trace.
        if (t != null) {
            logger.log(toJavaLevel(priority), "", t);
        }
    }

    /**
     * Example: priority WARN, tag "Net" and message "timeout" give "[<timestamp>]
     * W/Net(Thread[...]): timeout"; a null tag leaves the slot between the slash and the
     * parenthesis empty.
     */
    public final String formatMessage(int priority, String tag, String message) {
        StringBuilder sb = new StringBuilder();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        sb.append('[')
          .append(timestamp.toString())
          .append(']')
          .append(' ')
          .append(priorityLabel(priority))
          .append('/')
          .append(tag == null ? "" : tag)
          .append('(')
          .append(Thread.currentThread().toString())
          .append(')')
          .append(':').append(' ')
          .append(message);
        return sb.toString();
    }

    /**
     * ASSERT and ERROR share SEVERE; any priority outside the Android constants falls to FINEST.
     */
    public final java.util.logging.Level toJavaLevel(int priority) {
        switch (priority) {
            case Log.ASSERT:
            case Log.ERROR:
                return java.util.logging.Level.SEVERE;
            case Log.WARN:
                return java.util.logging.Level.WARNING;
            case Log.INFO:
                return java.util.logging.Level.INFO;
            case Log.DEBUG:
                return java.util.logging.Level.FINE;
            case Log.VERBOSE:
                return java.util.logging.Level.FINER;
            default:
                return java.util.logging.Level.FINEST;
        }
    }

    /**
     * Unknown priorities get the label D, the same as DEBUG.
     */
    public final String priorityLabel(int priority) {
        switch (priority) {
            case Log.ASSERT:
                return "WTF";
            case Log.ERROR:
                return "E";
            case Log.WARN:
                return "W";
            case Log.INFO:
                return "I";
            case Log.DEBUG:
                return "D";
            case Log.VERBOSE:
                return "V";
            default:
                return "D";
        }
    }

    /**
     * Follows FileHandler naming: a %g in the pattern becomes the index, otherwise the index goes
     * after a dot, as FileHandler does when it keeps more than one file. Example: "/data/logs/log"
     * with index 2 gives "/data/logs/log.2".
     */
    public final String indexedPath(int idx) {
        if (filePath.contains("%g")) {
            return filePath.replace("%g", String.valueOf(idx));
        }
        return filePath + "." + idx;
    }

    /**
     * Checks indexes 0 to maxFiles-1 and keeps only those that exist as regular files, so fewer
     * come back until rotation has filled them.
     */
    public List<File> getLogFiles() {
        List<File> associates = new ArrayList<>();
        for (int i = 0; i < maxFiles; i++) {
            File file = new File(indexedPath(i));
            if (file.exists() && file.isFile()) {
                associates.add(file);
            }
        }
        return associates;
    }

    public static class FileLogTreeBuilder {
        public String fileName;
        public String directory;
        public int level;
        public int maxFiles;

        /**
         * With the empty default directory, isDirectory and mkdirs both fail, so build returns
         * null unless setDirectory is called first.
         */
        public FileLogTreeBuilder() {
            this.fileName = "log";
            this.directory = "";
            this.level = Log.DEBUG;
            this.maxFiles = 3;
        }

        public static FileLogTreeBuilder create() {
            return new FileLogTreeBuilder();
        }

        public FileLogTree build() {
            File directory = new File(this.directory);
            // A missing directory is created with its parents; if that fails no tree is built and
            // the caller gets null.
            if (!directory.isDirectory()) {
                boolean success = directory.mkdirs();
                if (!success) {
                    Timber.w("The directory can not be make");
                    return null;
                }
            }
            String path = new File(directory, this.fileName).getAbsolutePath();
            // A fresh logger is made on each build, opened to ALL so the logger itself passes
            // every record and filtering is left to the tree.
            Logger logger = FileLogger.getLogger("FileLoggerTree");
            logger.setLevel(java.util.logging.Level.ALL);

            FileHandler handler = null;
            try {
                if (logger.getHandlers().length == 0) {
                    // Each file holds up to 1 MiB before the handler rotates, maxFiles files are
                    // kept, and new records are appended to an existing file.
                    handler = new FileHandler(path, 1024 * 1024, maxFiles, true);
                    // The plain formatter writes the message, a line separator and any stack trace;
                    // formatMessage already adds timestamp, level and thread.
                    handler.setFormatter(new MessageFormatter());
                    logger.addHandler(handler);
                } else {
                    handler = (FileHandler) logger.getHandlers()[0];
                }
            } catch (Exception e) {
                Timber.w(e);
            }

            if (handler == null) {
                return null;
            }
            return new FileLogTree(logger, handler, path, maxFiles, this.level);
        }

        public FileLogTreeBuilder setDirectory(String dir) {
            directory = dir;
            return this;
        }

        public FileLogTreeBuilder setMaxFiles(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        public FileLogTreeBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public FileLogTreeBuilder setLevel(int level) {
            this.level = level;
            return this;
        }
    }

    /**
     * Logger's constructor is protected, so this subclass is what allows an instance to be built
     * directly, with no resource bundle.
     */
    public static class FileLogger extends Logger {
        public FileLogger(String name) {
            super(name, null);
        }

        public static Logger getLogger(String name) {
            return new FileLogger(name);
        }
    }

    public static class MessageFormatter extends java.util.logging.Formatter {
        @Override
        public String format(LogRecord record) {
            StringBuilder sb = new StringBuilder();
            sb.append(record.getMessage()).append(System.lineSeparator());
            if (record.getThrown() != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.flush();
                sb.append(sw.toString());
            }
            return sb.toString();
        }
    }
}
