/*
 * Decides how an item view is made: inflating a layout resource when one is set, otherwise asking
 * PlaceholderViews to build the view for the type code. Static factories cover the common codes,
 * and the placeholder child ids are re-exported for binders.
 */
package app.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewProvider {


    // negative type codes select a built-in placeholder view, 0 means a layout resource is inflated
    public final int type;
    public final int layoutRes;


    public static final int titleId = PlaceholderViews.titleId;
    public static final int subtitleId = PlaceholderViews.subtitleId;
    public static final int iconId = PlaceholderViews.iconId;
    public static final int labelId = PlaceholderViews.labelId;

    public ViewProvider(int type, int layoutRes) {
        this.type = type;
        this.layoutRes = layoutRes;
    }


    public static ViewProvider imageText() {
        return new ViewProvider(-2, 0);
    }


    public static ViewProvider withIconAndText() {
        return new ViewProvider(-4, 0);
    }

    public static ViewProvider iconOnly() {
        return new ViewProvider(-5, 0);
    }

    public static ViewProvider ofLayout(int layoutRes) {
        return new ViewProvider(0, layoutRes);
    }

    public static ViewProvider textOnly() {
        return new ViewProvider(-1, 0);
    }

    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        // A non-zero layout resource wins and the type code is ignored; inflating with
        // attachToRoot false uses the parent only for layout params, leaving RecyclerView to
        // attach the view.
        if (this.layoutRes != 0) {
            return LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        return PlaceholderViews.createForType(context, type);
    }

}
