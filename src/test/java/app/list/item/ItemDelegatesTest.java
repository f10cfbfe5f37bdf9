/*
 * Builds a three-row list in a real RecyclerView from a separator, a detail item and an icon item,
 * with one delegate registered per item class. It checks each row's text and that clicking the
 * detail row hands that exact item to the delegate's listener.
 */
package app.list.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.MultiTypeAdapter;
import mark.viaa.gp.R;

@RunWith(RobolectricTestRunner.class)
public class ItemDelegatesTest {

    @Test
    public void rowsOfEachTypeAreBoundAndReportTheirItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A fixed 480 by 800 area leaves room for all three rows to be laid out.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));

        DetailItem detail = new DetailItem(7, "Sites", "3 rules");
        // A one-slot array lets the click lambda record the item, since a lambda can't assign a
        // captured local.
        DetailItem[] clicked = new DetailItem[1];
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList(new SeparatorItem("General"), detail,
                new IconItem(2, "Add", null)));
        // Every item class in the list gets its delegate before the adapter is set on the list.
        adapter.register(SeparatorItem.class, new SeparatorDelegate());
        adapter.register(DetailItem.class, new DetailItemDelegate((v, position, item) -> clicked[0] = item));
        adapter.register(IconItem.class, new OptionItemBinder());
        list.setAdapter(adapter);
        // Calling measure and layout directly makes the list create and bind its rows now, so
        // getChildAt works below.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertEquals("General", ((TextView) list.getChildAt(0)).getText().toString());
        // The detail row is a composite view, so its title and subtitle are found by the ids
        // DetailRowView exposes, while the separator and icon rows are TextViews themselves.
        assertEquals("Sites", ((TextView) list.getChildAt(1).findViewById(DetailRowView.titleId)).getText().toString());
        assertEquals("3 rules", ((TextView) list.getChildAt(1).findViewById(DetailRowView.subtitleId)).getText().toString());
        assertEquals("Add", ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(1).performClick();
        // assertSame requires the very instance given to the adapter, not an equal one.
        assertSame(detail, clicked[0]);
    }
}
