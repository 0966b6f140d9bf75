/*
 * Checks that ProfileStore writes each added profile to its own file and that a fresh store reads
 * them back equal, with their settings. It also checks that priorities follow the order in which
 * profiles were added. Removing a profile closes the gap in those priorities, and restoring it
 * puts the old numbers back. Every check reads through a new ProfileStore, so it sees only what
 * persistChanges wrote.
 */
package com.velrobex.modelview;

import android.app.Application;

import com.velrobex.model.Profile;
import com.velrobex.profile.model.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns profiles into name:priority strings in iteration order, so one array comparison checks
     * both the order and the numbering.
     */
    private Object[] namesAndPriorities(Iterable<Profile> profiles) {
        ArrayList<String> result = new ArrayList<>();
        for (Profile profile : profiles) {
            result.add(profile.getName() + ":" + profile.getPriority());
        }
        return result.toArray();
    }

    @Test
    public void profilesAreStoredAsOneFileEachAndLoaded() {
        ProfileStore store = new ProfileStore(app);
        Profile work = new Profile("Work");
        work.setRingVolume(2);
        work.setNetworks(new ArrayList<>(Collections.singletonList(new Network(3, "Office"))));
        store.addProfile(new Profile("Home"));
        store.addProfile(work);
        store.persistChanges();

        // Two profiles give exactly two files; any other file in the app's file list would break
        // this count.
        assertEquals(2, app.fileList().length);
        // last() returns Work here, the profile added second and numbered 2.
        Profile loaded = new ProfileStore(app).loadProfiles().last();
        assertEquals(work, loaded);
        assertEquals("Work", loaded.getName());
        assertEquals(2, loaded.getPriority());
        assertEquals(2, loaded.getRingVolume());
        assertEquals(new Network(3, "Office"), loaded.getNetworks().get(0));
    }

    @Test
    public void removeShiftsPrioritiesAndRestorePutsTheProfileBack() {
        ProfileStore store = new ProfileStore(app);
        Profile b = new Profile("B");
        store.addProfile(new Profile("A"));
        store.addProfile(b);
        store.addProfile(new Profile("C"));
        store.addProfile(new Profile("D"));
        store.persistChanges();

        // Removing and restoring B before persisting puts it back at 2, with C and D back at 3 and
        // 4.
        store.removeProfile(b);
        store.restoreProfile(b);
        store.persistChanges();
        assertArrayEquals(new Object[]{"A:1", "B:2", "C:3", "D:4"},
                namesAndPriorities(new ProfileStore(app).loadProfiles()));

        // Removing B for good renumbers C and D down by one, to 2 and 3.
        store.removeProfile(b);
        store.persistChanges();
        assertArrayEquals(new Object[]{"A:1", "C:2", "D:3"},
                namesAndPriorities(new ProfileStore(app).loadProfiles()));
    }
}
