/*
 * Keeps profiles in a set ordered by priority, loaded from files named "profile_" plus the id, and
 * holds all changes in memory until persistChanges. The store is the set's comparator. Priorities
 * stay one apart: a new profile goes after the highest, removing a profile moves the later ones
 * down by one, and restoring one moves the profiles at or above its priority up. Deleted profiles
 * are kept in a list so their files can be removed when changes are saved.
 */
package com.velrobex.modelview;

import android.content.Context;
import android.util.Log;

import com.velrobex.helpers.FileStorage;
import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders by priority alone, so two profiles with the same priority compare as equal and the set
 * keeps only the first one added.
 */
public class ProfileStore implements Comparator {

    private Context context;

    private UpdatableTreeSet<Profile> profiles;
    private ArrayList<Profile> deletedProfiles;

    public ProfileStore(Context context) {
        this.context = context;
        this.profiles = new UpdatableTreeSet<>(this);
        this.deletedProfiles = new ArrayList<>();

        loadProfiles();
    }

    public int comparePriority(Profile o1, Profile o2) {
        // Ascending by priority: with priorities 2 and 5 this returns -3, so the first profile
        // sorts first.
        return o1.getPriority() - o2.getPriority();
    }

    /**
     * Adds to the existing set and returns it; calling this again re-reads the files, but the set
     * rejects profiles whose priority is already present, so the loaded objects stay.
     */
    public UpdatableTreeSet<Profile> loadProfiles() {
        for (String file : context.fileList()) {
            if(file.startsWith("profile_")) {
                Profile stored = FileStorage.readObject(context, file, Profile.class);

                if(stored != null) {
                    profiles.add(stored);
                }
            }
        }

        return profiles;
    }

    public UpdatableTreeSet<Profile> getProfiles() {
        return profiles;
    }

    public void addProfile(Profile profile) {
        // Example: with priorities 1, 2 and 3 the new profile gets 4; with an empty set it gets 1.
        Profile highest = profiles.size() != 0? profiles.last() : null;
        int prio = highest != null? highest.getPriority() + 1 : 1;
        profile.setPriority(prio);
        profiles.add(profile);
    }

    public void persistChanges() {
        for(Profile profile : deletedProfiles) {
            String file = "profile_" + profile.getId();
            FileStorage.deleteObject(context, file);
        }

        for(Profile profile : profiles) {
            saveProfile(profile);
        }
    }

    public void removeProfile(Profile profile) {
        // Example: with priorities 1 to 4, removing 2 defers 3 to 2 and 4 to 3.
        Profile next = profiles.higher(profile);

        while(next != null) {
            Log.d("Velrobex", "Profile " + next.getName() + ": " + next.getPriority());
            profiles.deferUpdate(next, (p) -> p.setPriority(p.getPriority() - 1));
            next = profiles.higher(next);
        }

        deletedProfiles.add(profile);
        // The profile must leave the set before the batch runs; otherwise the profile moved down
        // to its priority would compare equal and would not be added back.
        profiles.remove(profile);
        profiles.applyPendingUpdates();
    }

    public void restoreProfile(Profile profile) {
        deletedProfiles.remove(profile);

        // ceiling also matches the profile that now holds the restored priority. Example: after
        // removing 2 from 1 to 4, restoring it moves the profiles at 2 and 3 to 3 and 4, then adds
        // it at 2, so its own priority must still hold the old value.
        Profile next = profiles.ceiling(profile);

        while(next != null) {
            profiles.deferUpdate(next, (p) -> p.setPriority(p.getPriority() + 1));
            next = profiles.higher(next);
        }

        profiles.applyPendingUpdates();
        profiles.add(profile);
    }

    @Override
    public int compare(Object p1, Object p2) {
        return comparePriority((Profile) p1, (Profile) p2);
    }

    public void saveProfile(Profile profile) {
        // Only changed profiles are written. The flag is cleared once written, so the next call
        // skips the profile; after a failed write it stays, so the next call writes it again.
        if(profile.isChanged()) {
            String file = "profile_" + profile.getId();
            if(!FileStorage.writeObject(context, file, profile)) return;
            Log.d("Velrobex", "Save Profile " + profile.getName() +
                    " with priority " + profile.getPriority());
            profile.clearChanged();
        }
    }
}
