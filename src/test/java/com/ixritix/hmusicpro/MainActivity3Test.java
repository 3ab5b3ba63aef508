package com.ixritix.hmusicpro;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {
    @Test
    public void opensPlayerScreenWithAllTracks() {
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();

        ListView list = activity.findViewById(R.id.listView);
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("01. Saharna Ya Lail", rowTitle(list, 0));
        assertEquals("30. Bastanak", rowTitle(list, 29));
    }

    private static String rowTitle(ListView list, int position) {
        TextView row = list.getAdapter().getView(position, null, list).findViewById(R.id.textView);
        return row.getText().toString();
    }
}
