/*
 * Drives MenuItemAdapter through a real RecyclerView in a Robolectric activity. The second row's
 * title is checked for stripped markup and for its colour, and a click is checked to report
 * position and item. The same holder is then rebound to a plain item, to check that colour, text
 * size and icon return to the layout's own values. Finally, a click after the item's removal is
 * checked to report nothing.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import god.MenuItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MenuItemAdapterTest {
    @Test
    public void rowShowsTheItemAndAClickReportsIt() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Robolectric installs manifest providers only when used; Picasso needs its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "god.com.squareup.picasso");
        List<MenuItem> items = new ArrayList<>(List.of(
                new MenuItem("Home", null, null, null, null, 0, 10, true, true),
                new MenuItem("<b>Wiki</b>", "https://example.org/wiki", null, 20, "#ff0000", 1, 40, true, true)));
        List<Object> clicks = new ArrayList<>();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new MenuItemAdapter(items, (view, position, item) -> {
            clicks.add(position);
            clicks.add(item);
            // The click listener is a Kotlin function type, so the Java lambda must return Unit.
            return Unit.INSTANCE;
        }));
        // Measuring and laying out makes the RecyclerView create and bind holders for both rows;
        // before that, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        TextView title = ((BindingViewHolder) list.findViewHolderForAdapterPosition(1)).getBinding().title;
        // The markup is parsed, so only the text Wiki remains.
        assertEquals("Wiki", title.getText().toString());
        // The item's #ff0000 parses to Color.RED.
        assertEquals(Color.RED, title.getCurrentTextColor());
        row.performClick();
        assertEquals(1, clicks.get(0));
        assertSame(items.get(1), clicks.get(1));

        // Bound again to an item with no icon, colour or size, the row shows the layout's own.
        BindingViewHolder home = (BindingViewHolder) list.findViewHolderForAdapterPosition(0);
        BindingViewHolder holder = (BindingViewHolder) list.findViewHolderForAdapterPosition(1);
        // Sets a drawable as a loaded picture would, so the rebind has to replace it.
        holder.getBinding().icon.setImageDrawable(new ColorDrawable(Color.BLUE)); // as if the picture had come
        items.set(1, new MenuItem("Blog", null, null, null, null, 2, 50, true, true));
        // Calling onBindViewHolder directly rebinds the same holder without notifying the list, as
        // happens when a holder is recycled.
        list.getAdapter().onBindViewHolder(holder, 1);
        assertEquals(home.getBinding().title.getCurrentTextColor(), title.getCurrentTextColor());
        assertEquals(home.getBinding().title.getTextSize(), title.getTextSize(), 0f);
        // Constant states are compared because the two rows hold separate drawable instances of
        // the same resource.
        assertSame(home.getBinding().icon.getDrawable().getConstantState(), holder.getBinding().icon.getDrawable().getConstantState());
        // A tap on a row that is being removed reports nothing.
        ((MenuItemAdapter) list.getAdapter()).removeItemById(50);
        row.performClick();
        // Still only the two entries from the first click.
        assertEquals(2, clicks.size());
    }
}
