/*
 * Displays a PDF in a PdfViewer that fills the content area. The fragment's arguments give the URI
 * in "pdfPath" and an optional title in "pdfName". The viewer is created in createContentView and
 * loaded only once the view exists.
 */
package app.browser.pdf;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.fragment.ToolbarFragment;
import app.util.TitleBarUtils;

import com.valmeno.support.widget.TitleBar;

import mark.via.common.widget.PdfViewer;

/**
 * Shows the PDF named by the "pdfPath" argument, titled by "pdfName" or the file's name.
 */
public class PdfViewerFragment extends ToolbarFragment {
    public PdfViewer pdfViewer;

    public final Uri getPdfUri() {
        return Uri.parse(requireArguments().getString("pdfPath", ""));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The viewer is kept in a field so onViewCreated can load into it after the base class has
        // attached the content.
        pdfViewer = new PdfViewer(requireContext());
        return pdfViewer;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        String name = requireArguments().getString("pdfName");
        // Without "pdfName", the title is the URI's last path segment, for example "report.pdf"
        // from a path ending in /report.pdf.
        TitleBarUtils.setTitle(titleBar, name != null ? name : getPdfUri().getLastPathSegment());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading happens after super.onViewCreated, so the viewer is already in the layout.
        pdfViewer.loadPdfFromUri(getPdfUri());
    }
}
