/*
 * Robolectric test that registers a StreamObserver on a StreamAdapter, sets a two-item list and
 * then an empty one, and checks that the adapter ends with no items and that onChanged ran once
 * for each setList call.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;

import com.syrovia.common.DzApplication;
import com.syrovia.view.adapter.StreamAdapter;
import com.syrovia.view.adapter.StreamObserver;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A stream adapter tells its observers of every new list, an empty one too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class StreamAdapterTest {

    @Test
    public void emptyingTheListNotifies() {
        StreamAdapter adapter = new StreamAdapter(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous observer change the count, since a captured local
        // must be effectively final.
        int[] changes = {0};
        adapter.registerDataSetObserver(new StreamObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.setList(Arrays.asList("a", "b"));
        adapter.setList(Collections.emptyList());
        assertEquals(0, adapter.getCount());
        // 2 means one notification for ["a", "b"] and one for the empty list; 1 would mean
        // emptying the list went unreported.
        assertEquals(2, changes[0]);
    }
}
