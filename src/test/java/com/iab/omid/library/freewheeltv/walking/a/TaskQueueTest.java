/*
 * Checks that three steps given to a TaskQueue run strictly one after another. Each step logs its
 * start, sleeps 30 ms and logs its end in a shared list, and the test waits for all six entries
 * before it compares the whole sequence.
 */
package com.iab.omid.library.freewheeltv.walking.a;

import static host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    /**
     * Synchronized because the steps may append from threads other than the test thread, which
     * reads the list while waiting.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private class Step extends b {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground(Object... objects) {
            events.add("start " + name);
            try {
                // The pause makes any overlap between steps visible: a second step starting early
                // would put its start entry before the first step's end entry.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the thread running the step
                // can still see the interruption.
                Thread.currentThread().interrupt();
            }
            events.add("end " + name);
            return name;
        }
    }

    @Test
    public void tasksRunOneAfterAnotherInOrder() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.b(new Step("1"));
        queue.b(new Step("2"));
        queue.b(new Step("3"));

        // Six entries means each of the three steps has logged both its start and its end.
        idleUntil(() -> events.size() == 6);
        assertEquals(Arrays.asList("start 1", "end 1", "start 2", "end 2", "start 3", "end 3"), events);
    }
}
