package mark.viaa.gp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.DraggableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout the code inflates holds the views its class looks up, of the types it casts them to.
 * Layout w waits on the scanner's DecoratedBarcodeView.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private static void check(int layout, Object... idsAndTypes) {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        View root = inflater.inflate(layout, new FrameLayout(inflater.getContext()), false);
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View view = root.findViewById((Integer) idsAndTypes[i]);
            assertNotNull("id " + i / 2 + " of layout " + layout, view);
            assertTrue(view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }

    @Test
    public void layoutsHoldTheViewsTheirClassesLookUp() {
        Class<?> text = TextView.class, edit = EditText.class, image = ImageView.class, any = View.class;
        Class<?> list = RecyclerView.class;
        check(R.layout.n, R.id.ef, text, R.id.ed, any, R.id.eo, any);
        check(R.layout.p, R.id.ey, text, R.id.ei, text, R.id.eg, text);
        check(R.layout.t, R.id.b1, edit, R.id.av, edit, R.id.at, edit);
        check(R.layout.e);
        check(R.layout.a4, R.id.c2, image, R.id.eu, text, R.id.cq, ProgressBar.class, R.id.f8, text,
                R.id.c_, image, R.id.an, CheckBox.class);
        check(R.layout.o, R.id.d6, list, R.id.er, text, R.id.az, edit, R.id.bh, any, R.id.eq, text,
                R.id.f3, text, R.id.f6, text, R.id.f4, text, R.id.em, text, R.id.ar, any);
        check(R.layout.q, R.id.bf, FrameLayout.class, R.id.bg, FrameLayout.class, R.id.cz, RadioGroup.class,
                R.id.cx, any, R.id.cv, any, R.id.cw, any, R.id.cy, any, R.id.cu, any);
        check(R.layout.r, R.id.d8, list, R.id.d_, SeekBar.class);
        check(R.layout.a7, R.id.fa, text, R.id.fb, text, R.id.cc, image, R.id.c3, any);
        check(R.layout.a2, R.id.f1, text, R.id.ez, text, R.id.c6, image, R.id.c7, image, R.id.an, CheckBox.class);
        check(R.layout.aa, R.id.fd, text, R.id.fh, text, R.id.fi, text, R.id.fj, text, R.id.f7, text,
                R.id.fk, text, R.id.ca, image);
        check(R.layout.a9, R.id.f0, text, R.id.c6, image, R.id.c5, any);
        check(R.layout.b, R.id.ci, any, R.id.d7, list, R.id.by, any, R.id.c1, any);
        check(R.layout.x, R.id.ay, edit, R.id.fg, text, R.id.cb, image, R.id.cf, image, R.id.ce, image,
                R.id.f9, text, R.id.fc, text, R.id.cr, ProgressBar.class, R.id.cd, any);
        check(R.layout.c, R.id.e5, DraggableLayout.class, R.id.e8, any, R.id.e9, any, R.id.e_, any,
                R.id.ec, any, R.id.ea, any);
        check(R.layout.j, R.id.ep, any, R.id.ej, any, R.id.b0, edit, R.id.b1, edit, R.id.c4, image);
        check(R.layout.v, R.id.ep, any, R.id.d5, list);
        check(R.layout.a6, R.id.es, text, R.id.et, text, R.id.bz, any);
        check(R.layout.s, R.id.ep, any, R.id.by, any, R.id.c0, image, R.id.b0, edit, R.id.b1, edit, R.id.c4, image);
        check(R.layout.g, R.id.fd, text, R.id.er, text, android.R.id.list, list);
        check(R.layout.i, R.id.fd, text, R.id.em, any, R.id.b0, edit, R.id.b1, edit, R.id.ew, text,
                R.id.aj, CheckBox.class, R.id.ep, any, R.id.ej, any);
        check(R.layout.l, R.id.by, any, R.id.c9, any, R.id.aw, edit, R.id.e7, any, R.id.f5, any,
                android.R.id.list, list);
        check(R.layout.layout_first, R.id.messageView, text, R.id.titleView, text, R.id.scrollView, any,
                R.id.listView, ListView.class, R.id.customPanel, FrameLayout.class, R.id.checkBoxText, text,
                R.id.checkBox, CheckBox.class, R.id.checkBoxRow, any, R.id.neutralButton, text,
                R.id.negativeButton, text, R.id.positiveButton, text);
        check(R.layout.check_item, R.id.checkBox, CheckBox.class);
        check(R.layout.text_item, R.id.text, text);
        check(R.layout.snackbar, R.id.snackbarText, text, R.id.snackbarAction, text);
    }
}
