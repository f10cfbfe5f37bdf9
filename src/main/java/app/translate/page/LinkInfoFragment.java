/*
 * Shows a sheet for one link, built from the url, title and flag arguments. It displays a coloured
 * URL that expands on tap, a title that copies on long press, and buttons whose visibility depends
 * on the URL and two flag bits. Each button forwards to one LinkActionListener method: share to
 * onReload, copy to onRemove, add to onSave, open to onOpen and close to onClose.
 * setActionListener stores the listener and onDestroyView clears it, so a new view needs it set
 * again.
 */
package app.translate.page;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.web.url.UrlUtils;

import android.webkit.URLUtil;
import app.ui.util.ToastUtils;
import app.web.UrlChecker;
import h.a.r.config.CloudConfig;

import mark.viaa.gp.R;

public class LinkInfoFragment extends SheetFragment {

    public LinkActionListener listener;
    public TextView urlView;

    /**
     * Expanding adds one step per 120 characters, at most three; each step adds 1.5 lines and
     * takes 1sp off the text. Example: 300 characters give 2 steps, so ceil(3 + 3) = 6 lines at
     * 12sp; 500 characters are capped at 3 steps, giving ceil(7.5) = 8 lines at 11sp. Collapsed is
     * always 2 lines at 14sp.
     */
    public final void applyUrlLines(boolean expand) {
        if (expand) {
            int extraLines = Math.min(3, urlView.getText().length() / 120);
            urlView.setMaxLines((int) Math.ceil(3d + extraLines * 1.5d));
            urlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 - extraLines);
        } else {
            urlView.setMaxLines(2);
            urlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    private void onUrlClick(View v) {
        // getMaxLines needs API 16. A maximum of 2 or fewer lines counts as collapsed, so each tap
        // toggles between the two states.
        if (Build.VERSION.SDK_INT >= 16) {
            applyUrlLines((((TextView) v).getMaxLines() <= 2));
        }
    }

	private void onOpenClick(View v) {
		if (listener != null) {
			listener.onOpen();
		}
	}

    private void onAddClick(View v) {
        if (listener != null) {
            listener.onSave();
        }
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onShareClick(View v) {
        if (listener != null) {
            listener.onReload();
        }
    }

    private void onCopyClick(View v) {
        if (listener != null) {
            listener.onRemove();
        }
    }

    public void setActionListener(LinkActionListener actionListener) {
        listener = actionListener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aa, parent, false);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = view.findViewById(R.id.fd);
        urlView = view.findViewById(R.id.fh);
		TextView shareButton = view.findViewById(R.id.fi);
        TextView copyButton = view.findViewById(R.id.fj);
        TextView closeButton = view.findViewById(R.id.f7);
        TextView addButton = view.findViewById(R.id.fk);
        ImageView openButton = view.findViewById(R.id.ca);

        Bundle args;
        if (getArguments() == null) {
            args = new Bundle();
        } else {
            args = getArguments();
        }

        final String url = args.getString("url");
        final String title = args.getString("title");
        final int flags = args.getInt("flag");

        // Bit 1 marks primary (green https scheme and visible share button) and bit 2 alternate
        // (the other close label). A missing flag reads as 0.
        final boolean isPrimary = (flags & 1) != 0;
        final boolean isAlternate = (flags & 2) != 0;

        boolean webUrl = UrlUtils.isHttpOrHttps(url);
        // A non-web URL that is the home page is hidden, as is a null or empty one; then the URL,
        // open and add views are all gone.
        final boolean hidden = !webUrl && UrlChecker.isHomePage(requireContext(), url);
        final Context context = requireContext();

        if (hidden || url == null || url.isEmpty()) {
            urlView.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
        } else {
			// The shown text is percent-decoded, while a long press copies the raw url.
			final SpannableString text = new SpannableString(Uri.decode(url));

			// Scheme in green, host in the title colour
			if (isPrimary && UrlUtils.isHttpsUrl(url)) {
				// The span covers characters 0 to 5, the "https" scheme.
				text.setSpan(new ForegroundColorSpan(Color.parseColor("#238e45")), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			int hostStart = text.toString().indexOf("://") + 3;
			int hostEnd = text.toString().indexOf('/', hostStart);
			if (hostStart < hostEnd) {
				text.setSpan(new ForegroundColorSpan(titleView.getTextColors().getDefaultColor()), hostStart, hostEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			urlView.setText(text);
			urlView.setOnClickListener(v -> onUrlClick(v));
			urlView.setOnLongClickListener(v -> {
					ToastUtils.copyText(context, url, R.string.sa);
					return true;
				});

			// URLs longer than 512 characters get no open button.
			openButton.setVisibility((url.length() > 512 ? View.GONE : View.VISIBLE));
			openButton.setOnClickListener(v -> onOpenClick(v));

			boolean canSave = false;
			// Saving is offered only for web URLs outside CloudConfig's sniffer white list that can be
			// saved offline (network or file pages, as the menu's "Save page" takes).
			if (webUrl && !CloudConfig.getInstance().inSnifferWhiteList(url)) {
				boolean supported = URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url);
				if (supported) {
					canSave = true;
				}
			}

			addButton.setVisibility((canSave ? View.VISIBLE : View.GONE));
			addButton.setOnClickListener(v -> onAddClick(v));
		}

        titleView.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v)
				{
					// An empty title copies nothing but still consumes the long press.
					if (title != null && !title.isEmpty()) {
						ToastUtils.copyText(context, title, R.string.s_);
					}

					return true;
				}
			});

        // A missing or empty title shows a fixed fallback string instead.
        titleView.setText((title == null || title.isEmpty() ? context.getString(R.string.t1) : title));
        closeButton.setText((isAlternate ? R.string.ol : R.string.ok));
        closeButton.setOnClickListener(v -> onCloseClick(v));

		shareButton.setVisibility((isPrimary ? View.VISIBLE : View.GONE));
		shareButton.setOnClickListener(v -> onShareClick(v));

        // The copy button appears only for http or https URLs.
        copyButton.setVisibility((webUrl ? View.VISIBLE : View.GONE));
        copyButton.setOnClickListener(v -> onCopyClick(v));
    }

    public interface LinkActionListener {
        public void onReload();

        public void onSave();

        public void onRemove();

        public void onOpen();
		
        public void onClose();
    }
}
