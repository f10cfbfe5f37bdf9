/*
 * Shows a consent screen whose label holds two tappable phrases, for the terms and the privacy
 * policy, each opening its link in WebPageFragment, plus accept and decline buttons. Accepting
 * stores consent state 1 in the app settings and, when the host activity is a Shell, tells it
 * consent was accepted. Declining shows a dialog whose neutral button finishes the activity. The
 * link URLs come from a LegalLinks object read once in onViewCreated.
 */
package app.ui.consent;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cache.ClickListener;
import d.h.g.list.DialogBuilder;

import app.ui.util.ColorUtils;
import app.ui.util.FragmentNav;
import app.di.AppAccessors;
import app.browser.data.legal.LegalLinks;

import mark.via.Shell;
import mark.viaa.gp.R;
import androidx.fragment.app.FragmentActivity;

public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.n, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once here, and the span click handlers later call termsUrl and privacyUrl on this
        // object.
        final LegalLinks links = AppAccessors.getAppSettingsAccess().getLinks();

        final TextView labelText = (TextView) view.findViewById(R.id.ef);
        final String termsOfUse = getString(R.string.r8);
        final String privacyPolicy = getString(R.string.mn);
        // Both phrases are substituted into the format string, and each span is placed by
        // searching the formatted result for the phrase's first occurrence.
        final String formatted = getString(R.string.ko, termsOfUse, privacyPolicy);
        final SpannableString spannable = new SpannableString(formatted);

        int startIndex = formatted.indexOf(termsOfUse);
        int endIndex = startIndex + termsOfUse.length();

        // The clickable, colour and underline spans share one range, so the phrase looks and acts
        // like a link. SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted
        // at either edge.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                onLinkClicked(links.termsUrl(), getString(R.string.r8));
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int colorAccent = ColorUtils.getColor(requireContext(), R.color.v);
        spannable.setSpan(new ForegroundColorSpan(colorAccent), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Repeats the same search and styling for the privacy phrase, reusing the index variables
        // for the second range.
        startIndex = formatted.indexOf(privacyPolicy);
        endIndex = startIndex + privacyPolicy.length();

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                onLinkClicked(links.privacyUrl(), getString(R.string.mn));
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colorAccent), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        labelText.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        labelText.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.ed).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onAcceptClicked();
            }
        });

        view.findViewById(R.id.eo).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onDeclineClicked();
            }
        });
    }

    private void onAcceptClicked() {
        accept();
    }

    private void onDeclineClicked() {
        createLoadingView();
    }

    private void finishActivity(View dialogView) {
        getActivity().finish();
    }

    public final void accept() {
        // Consent state 1 is written before the activity is notified.
        AppAccessors.getAppSettingsAccess().setConsentState(1);

        FragmentActivity activity = getActivity();
        // Any other host activity only gets the stored state.
        if (activity instanceof Shell) {
            ((Shell) activity).onConsentAccepted();
        }
    }

    /**
     * Shows the decline dialog, where OK only dismisses it and the neutral button ends the
     * activity through finishActivity.
     */
    public final void createLoadingView() {
        DialogBuilder.with(requireContext()).setTitle(R.string.f5).setMessage(R.string.bn).setPositiveButton(android.R.string.ok, null).setNeutralButton(R.string.gt, view -> finishActivity(view)).show();
    }

    private void onLinkClicked(String url, String title) {
        openPage(url, title);
    }

    /**
     * A null or empty URL is ignored, so the tap has no effect. Otherwise the url and title travel
     * as arguments built by WebPageFragment.createArgs.
     */
    public final void openPage(String url, String title) {
        if (url != null && !url.isEmpty()) {
            FragmentNav.navigate(this, WebPageFragment.class, WebPageFragment.createArgs(url, title));
        }
    }
}
