/*
 * Lists the background choices as round swatches and rings the selected one. It tracks the
 * selection as an index into items, and every change to it redraws the whole list. Taps only
 * report a position to the listener, so the caller decides whether to select it. setCurrentToken
 * puts an unlisted token into the list so that it can be shown as selected.
 */
package app.design.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sections.BaseListAdapter;
import app.ui.util.ViewUtil;
import h.a.s.q.u.token.CodedToken;
import h.a.s.q.u.token.Token;
import h.a.s.q.u.token.WildcardToken;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * The home page's background choices: the default (0, white), a picture of the user's (the
 * wildcard), then plain colours; the chosen one is ringed. A colour chosen before that is not
 * among them joins the list.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These palette entries follow the default and the picture entry, so the first one is at index
     * 2.
     */
    public static final int[] COLORS = {0xFF212121, 0xFF37474F, 0xFF1565C0, 0xFF2E7D32, 0xFFF9A825, 0xFFC62828, 0xFF6A1B9A};

    public final Context context;
    /**
     * The order is the default at 0, the picture entry at 1, then the palette. An added colour
     * goes in at 2, which pushes the palette down by one.
     */
    public final List<Token> items = new ArrayList<>();
    /**
     * It starts at 0, the default.
     */
    public int selectedPosition = 0;
    public BaseListAdapter.OnItemClickListener listener;

    public ColorAdapter(Context context) {
        this.context = context;
        items.add(new CodedToken(0, ""));
        items.add(new WildcardToken());
        for (int color : COLORS) {
            items.add(new CodedToken(color, ""));
        }
    }

    public Token getCurrentToken() {
        // This returns null if selectedPosition is outside the list.
        return getItem(selectedPosition);
    }

    /** Selects the token, adding a colour that is not listed. */
    public void setCurrentToken(Token token) {
        // The lookup uses the tokens' equals. Each unlisted token is inserted at index 2, so
        // repeated calls with new colours add one entry each, and the newest comes first.
        int index = items.indexOf(token);
        if (index < 0) {
            items.add(2, token);
            index = 2;
        }
        setSelectedPosition(index);
    }

    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redrawing everything moves the ring from the old swatch to the new one.
        notifyDataSetChanged();
    }

    public Token getItem(int position) {
        // An index outside the list gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Every swatch is a 48dp square text view, and its oval background is set in
        // onBindViewHolder.
        int size = ViewUtil.dpToPx(context, 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Token token = items.get(position);
        TextView view = (TextView) holder.itemView;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // A token without a code, such as the picture entry, is drawn light grey, and code 0 is
        // drawn white.
        int code = token instanceof CodedToken ? ((CodedToken) token).getCode() : Color.LTGRAY;
        swatch.setColor(code == 0 ? Color.WHITE : code);
        // The selected swatch gets a 3dp ring in the highlight colour, and every other swatch gets
        // a 1dp grey ring.
        swatch.setStroke(ViewUtil.dpToPx(context, position == selectedPosition ? 3 : 1),
                position == selectedPosition ? 0xFF1E88E5 : Color.GRAY);
        view.setBackground(swatch);
        // Setting null on non-picture entries clears any label left over when a view is recycled.
        view.setText(token instanceof WildcardToken ? context.getString(R.string.c7) : null);
        view.setOnClickListener(v -> {
            // The position is read at tap time, and the tap is ignored while the holder has no
            // position, for example during removal.
            if (listener != null && holder.getAdapterPosition() >= 0) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
