/*
 * Robolectric tests for list rows and for list diffing. The first test places a RecyclerView in a
 * themed activity, registers one delegate or binder per item class on a MultiTypeAdapter, and lays
 * the list out at a fixed size. It then checks each row's text and confirms that a click on the
 * detail row hands that row's item to the callback. The second test runs DiffUtil with
 * CheckableDiffCallback over two script lists and records the update it dispatches.
 */
package app.list.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.MultiTypeAdapter;
import app.script.model.ScriptMeta;
import app.ui.listitem.CheckableDiffCallback;
import app.ui.listitem.SliderItem;
import app.ui.listitem.SliderItemBinder;
import app.ui.listitem.SliderItemView;
import mark.viaa.gp.R;

@RunWith(RobolectricTestRunner.class)
public class ItemDelegatesTest {

    @Test
    public void rowsOfEachTypeAreBoundAndReportTheirItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the adapter is attached, so rows inflated during the layout
        // below pick it up.
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));

        DetailItem detail = new DetailItem(7, "Sites", "3 rules");
        // A one-slot array lets the lambda write its result, since a lambda can only capture
        // effectively final locals.
        DetailItem[] clicked = new DetailItem[1];
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList(new SeparatorItem("General"), detail,
                new IconItem(2, "Add", null), new SliderItem(3, "Text size", "%d%%", "Sample", 50, 50, 200, 25)));
        adapter.register(SeparatorItem.class, new SeparatorDelegate());
        adapter.register(DetailItem.class, new DetailItemDelegate((v, position, item) -> clicked[0] = item));
        adapter.register(IconItem.class, new OptionItemBinder());
        adapter.register(SliderItem.class, new SliderItemBinder());
        list.setAdapter(adapter);
        // Measuring and laying out by hand makes the RecyclerView create and bind its children
        // now, so getChildAt can reach all four rows.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);

        // All four items fit in 800 pixels, so each item has a bound child view.
        assertEquals(4, list.getChildCount());
        // The separator row and the icon row are themselves TextViews, while the detail and slider
        // rows are looked up by id.
        assertEquals("General", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Sites", ((TextView) list.getChildAt(1).findViewById(DetailRowView.titleId)).getText().toString());
        assertEquals("3 rules", ((TextView) list.getChildAt(1).findViewById(DetailRowView.subtitleId)).getText().toString());
        assertEquals("Add", ((TextView) list.getChildAt(2)).getText().toString());
        // A slider at its minimum shows its title and the value, though the bar's progress stays 0.
        assertEquals("Text size", ((TextView) list.getChildAt(3).findViewById(SliderItemView.ID_TITLE)).getText().toString());
        assertEquals("50%", ((TextView) list.getChildAt(3).findViewById(SliderItemView.ID_SUBTITLE)).getText().toString());
        // The click should reach the listener given to DetailItemDelegate, which stores the row's
        // item.
        list.getChildAt(1).performClick();
        assertSame(detail, clicked[0]);
    }

    /**
     * Builds a ScriptMeta with only id, name and enabled set, which is all the diff callback is
     * fed here.
     */
    public static ScriptMeta script(int id, String name, boolean enabled) {
        ScriptMeta meta = new ScriptMeta();
        meta.setId(id);
        meta.setName(name);
        meta.setEnabled(enabled);
        return meta;
    }

    @Test
    public void aToggledScriptRowChangesInPlace() {
        // Only the last callback is kept, so the assertion also shows that nothing was reported
        // after the change.
        String[] updates = new String[1];
        DiffUtil.calculateDiff(new CheckableDiffCallback(Arrays.asList(script(1, "A", true), script(2, "B", true)),
                Arrays.asList(script(1, "A", true), script(2, "B", false)))).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) { updates[0] = "inserted " + position; }
            public void onRemoved(int position, int count) { updates[0] = "removed " + position; }
            public void onMoved(int fromPosition, int toPosition) { updates[0] = "moved " + fromPosition; }
            public void onChanged(int position, int count, Object payload) { updates[0] = "changed " + position; }
        });
        // Both lists keep ids 1 and 2 in the same order and only B's enabled flag flips. That
        // yields one change at position 1 rather than a removal and an insertion.
        assertEquals("changed 1", updates[0]);
    }
}
