package mark.via;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Taps as a user would: finds a shown text (or an empty field's hint, or an icon's description) in
 * any window, the topmost first, and clicks it.
 */
public final class Taps {
    private Taps() {
    }

    @SuppressWarnings("unchecked")
    public static List<View> windows() throws ReflectiveOperationException {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof TextView && ((TextView) view).length() == 0 && text.contentEquals(String.valueOf(((TextView) view).getHint()))
                || !(view instanceof ViewGroup) && text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this text, laid out first so list rows exist. */
    public static View find(String text) throws ReflectiveOperationException {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getParent() == null) {
                continue;
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            View found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and background work run until this text is shown, or no longer shown. */
    public static void waitForText(String text, boolean shown) throws InterruptedException {
        try {
            ShellTest.waitFor(() -> {
                try {
                    return (find(text) != null) == shown;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError((shown ? "no \"" : "still \"") + text + "\" shown", e);
        }
    }

    /** The view with this text, once a screen still loading shows it. */
    public static View shown(String text) throws Exception {
        waitForText(text, true);
        return find(text);
    }

    /** Clicks the view holding this text, or the row around it, then lets the main looper run. */
    public static void tap(String text) throws Exception {
        View view = shown(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Long-presses the view holding this text, or the row around it. */
    public static void longPress(String text) throws Exception {
        View view = shown(text);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    public static void tap(int textRes) throws Exception {
        tap(org.robolectric.RuntimeEnvironment.getApplication().getString(textRes));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
