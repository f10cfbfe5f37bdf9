/*
 * Shows device info followed by the text of the log files held by FileLogTree instances in
 * Timber's forest. The text is read 50 lines at a time on the io scheduler and appended on the
 * main thread each time the scroll view reaches its bottom. The fields loading, fileIndex and
 * filePosition form the read cursor that loadNextLog and readNextChunk share. The send item zips
 * the log files together with a fresh info.txt and passes the archive to an email intent.
 * onViewCreated uses titleBar, so it relies on onConfigureTitleBar having stored it first.
 */
package app.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;
import app.ui.util.ColorUtils;
import app.ui.util.ViewUtil;
import app.widget.ObservableScrollView;
import app.builder.ViewAnchor;
import app.ui.fragment.ToolbarFragment;
import app.ui.style.TextStyle;
import app.ui.style.ThemeResolver;
import app.util.FileAdapter;
import app.util.FileUtils;
import app.util.TitleBarUtils;
import app.util.AppUtils;
import app.ui.FileLogTree;

import io.reactivex.rxjava3.core.Observable;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.viaa.gp.R;
import autodispose2.AutoDispose;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LogFragment extends ToolbarFragment {

    public TextView logView;
    /**
     * Character offset in the current file where the next chunk starts; it goes back to 0 whenever
     * fileIndex moves on.
     */
    public long filePosition = 0;
    /**
     * True while a chunk read is in flight, so repeated bottom-scroll events do not start
     * overlapping reads.
     */
    public boolean loading = false;
    public int fileIndex = 0;
    public List<File> logFiles;
    public TitleBar titleBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logView.setText(AppUtils.getDeviceInfo(requireContext()));
        logView.append("\n\n");
        logFiles = collectLogFiles();
        // Hides menu group 0 when no nonempty log file was found.
        titleBar.setGroupVisible(0, !logFiles.isEmpty());
        loadNextLog();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scrollView = new ViewAnchor<>(new ObservableScrollView(requireContext()) ,new FrameLayout.LayoutParams(-2, -2))
                .apply(this::setupScrollView).getView();
        final ViewGroup.LayoutParams fParams = new ViewGroup.LayoutParams(-1, -2);
        logView = new ViewAnchor<>(new TextView(requireContext()), fParams)
                .setPadding(ViewUtil.dpToPx(requireContext(), 16))
                .apply(this::styleLogView).getView();
        scrollView.addView(logView);
        return scrollView;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        this.titleBar = titleBar;
        TitleBarUtils.setTitleRes(titleBar, R.string.e9);
        titleBar.addMenuItem(new TitleBar.MenuItem(1, 0, ColorUtils.getDrawable(requireContext(), R.drawable.cq), getString(R.string.ao)), v -> onSendClicked(v));
    }

    private void setupScrollView(ObservableScrollView sv) {
        sv.setFillViewport(true);
        sv.setScrollViewListener((view, l, t, oldL, oldT) -> onScrolledToBottom(view, l, t, oldL, oldT));
    }

    private void styleLogView(TextView view) {
        view.setTextIsSelectable(true);
        view.setTypeface(Typeface.MONOSPACE);
        TextStyle.setTextSizePx(view, ThemeResolver.getSmallIconSize(requireContext()));
        TextStyle.applyTextColor(view);
    }

    private void onScrolledToBottom(ObservableScrollView view, int l, int t, int oldL, int oldT) {
        View contentView = view.getChildAt(view.getChildCount() - 1);
        // Zero means the scroll bottom meets the content bottom: content bottom 2000, height 800
        // and scrollY 1200 give 0, which loads the next chunk.
        int diff = (contentView.getBottom() - (view.getHeight() + view.getScrollY()));
        if (diff == 0) {
            loadNextLog();
        }
    }

    private void onSendClicked(View view) {
        shareLogs(logFiles);
    }

    /**
     * Gathers the files from every FileLogTree in forest order and keeps only existing, regular,
     * nonempty files.
     */
    public final List<File> collectLogFiles() {
        final List<Timber.Tree> trees = Timber.forest();
        final List<File> allFiles = new ArrayList<>();
        for (Timber.Tree tree : trees) {
            if (tree instanceof FileLogTree) {
                allFiles.addAll(((FileLogTree)tree).getLogFiles());
            }
        }
        List<File> files = new ArrayList<>();
        for (File file: allFiles) {
            if (file.exists() && file.isFile() && file.length() > 0) {
                files.add(file);
            }
        }
        return files;
    }

    public final void loadNextLog() {
        if (loading) {
            return;
        }
        // Stops once every file has been read, and at once when the list is empty.
        if (fileIndex < 0 || fileIndex >= logFiles.size()) {
            return;
        }
        loading = true;
        Observable.fromCallable(this::readNextChunk)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
        .subscribe(this::appendLog, Timber::e);
    }

    private void appendLog(final Serializable result) {
        // Clearing the flag on success lets the next bottom scroll load the following chunk.
        loading = false;
        logView.setTextIsSelectable(false);
        logView.append((CharSequence) result);
        logView.setTextIsSelectable(true);
    }

    /* 读取内容 */
    private Serializable readNextChunk() {
        StringBuilder sb = new StringBuilder();
        // When a file has vanished since it was collected, an empty chunk is returned and the
        // cursor moves to the start of the next file.
        if (!logFiles.get(fileIndex).exists()) {
            fileIndex++;
            filePosition = 0;
            return sb;
        }
        try (final InputStreamReader in = new InputStreamReader(new FileInputStream(logFiles.get(fileIndex)), "UTF-8");
             final BufferedReader reader = new BufferedReader(in)) {
            String line = null;
            // skip returns the characters actually skipped, so the offset shrinks to the file's
            // length if the file got shorter.
            filePosition = reader.skip(filePosition);
            int c = 0;
            // The c++ < 50 test runs first, so at most 50 lines are read, and the 51st test fails
            // without reading, which leaves line holding the last line rather than null.
            while (c++ < 50 && (line = reader.readLine()) != null) {
                // Each line counts its length plus one character for the line break that readLine
                // removed.
                filePosition += (line.length() + 1);
                sb.append(line).append("\n");
            }
            // Only reaching the end of the file makes line null; a file with exactly 50 lines left
            // yields them now, and the next call reads zero lines and then advances.
            if (line == null) {
                fileIndex++;
                filePosition = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both this String and the StringBuilder returned above are CharSequence and Serializable,
        // which appendLog relies on when it casts.
        return sb.toString();
    }

    public final void shareLogs(final List<File> logFiles) {
        // With nothing to send, no dialog is shown.
        if (logFiles.size() <= 0) {
            return;
        }
        final DialogBuilder dialog = DialogBuilder.with(requireContext()).setLoadingMessage(R.string.to).setCancelable(false).setCanceledOnTouchOutside(false);
        dialog.show();
        // The zip and info.txt are written into the directory of the first log file.
        final File parentFile = logFiles.get(0).getParentFile();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        // The name comes from the current time in the yyyyMMdd-HHmmss pattern, so sends in
        // different seconds make different archives.
        final String zipPath = "via-log-" +  sdf.format(System.currentTimeMillis()) + ".zip";
        final File zipFile = new File(parentFile, zipPath);
        final String info = AppUtils.getDeviceInfo(requireContext());
        Observable.fromCallable(() -> {
            final File infoFile = new File(parentFile, "info.txt");
            FileUtils.writeFileText(infoFile, info);
            // The shown list stays as it is, so a second send does not zip info.txt twice.
            List<File> files = new ArrayList<>(logFiles);
            files.add(infoFile);
            return FileAdapter.zip(zipFile.getAbsolutePath(), files);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
        .subscribe(res -> onReportSent(zipFile, dialog, res), throwable -> dialog.dismiss());
    }

    private void onReportSent(File zipFile, DialogBuilder dialog, Boolean res) {
        // The report goes out only when the zip reported success and the file exists, but the
        // loading dialog is closed either way, and the error path closes it too.
        if (res && zipFile.exists()) {
            sendReport(zipFile);
        }
        dialog.dismiss();
    }

    /* 发送邮件 */
    public final void sendReport(File zipFile) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"reports@mail.example"});
        intent.putExtra("android.intent.extra.TEXT", "");
        intent.putExtra("android.intent.extra.SUBJECT", "Via Issue Report");
        Uri uri = Uri.fromFile(zipFile);
        // From API 24 the file must be shared as a FileProvider content Uri with a read grant, and
        // the authority must match a provider declared for the app; older versions use the plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(requireContext(), "mark.via.gp.provider", zipFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(268435456);
        // Failures to start the activity, such as no app handling the intent, are swallowed, so
        // the send then does nothing.
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
