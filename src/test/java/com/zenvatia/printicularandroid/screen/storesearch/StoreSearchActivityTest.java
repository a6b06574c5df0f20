/*
 * Drives the store search screen in Robolectric. A postal code search fills the store list, and
 * the test checks the first store, checks that distances never decrease over the first five rows,
 * and expands the list with the more button. It then picks a store and checks that it becomes the
 * order's store and the saved favourite, and that the screen closes.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.CartTestBase;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StoreSearchActivityTest extends CartTestBase {
    /**
     * Measures and lays out the list at exactly 1000 px wide with unbounded height, so
     * findViewByPosition has a view for each adapter position. The views are returned in adapter
     * order.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.getLayoutManager().findViewByPosition(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storesNearAPostalCodeNearestFirstThenPicked() throws Exception {
        cart("21", "101");
        StoreSearchActivity activity = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_stores);

        ((EditText) activity.findViewById(R.id.et_postcode)).setText("94103");
        activity.findViewById(R.id.btn_search_postcode).performClick();
        waitFor(() -> list.getAdapter() != null);

        List<View> rows = rows(list);
        assertEquals("Corner Photo - Market Street", text(rows.get(0), R.id.tv_store_name));
        assertEquals("0.81 mi away", text(rows.get(0), R.id.tv_distance));
        for (int i = 1; i < 5; i++) {
            // Parses the number before the first space, so "0.81 mi away" gives 0.81, and compares
            // each row with the one above it.
            assertTrue(Double.parseDouble(text(rows.get(i - 1), R.id.tv_distance).split(" ")[0])
                    <= Double.parseDouble(text(rows.get(i), R.id.tv_distance).split(" ")[0]));
        }
        // The sixth row holds the more button. After the click, a fresh layout yields seven rows.
        rows.get(5).findViewById(R.id.btn_more_store).performClick();
        assertEquals(7, rows(list).size());

        rows(list).get(2).findViewById(R.id.ll_item).performClick();
        assertEquals("Kiosk Prints - Union Square", order.getStore().getName());
        assertEquals(order.getStore().getId(), GeneralUtils.getFavouriteStore(activity).getId());
        assertTrue(activity.isFinishing());
    }
}
