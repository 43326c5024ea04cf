/*
 * Builds a system chooser for the target intent that hides every activity belonging to one of the
 * given package names.
 */
package com.garrivia.pipapp.Libraries;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An intent chooser for a target intent that leaves the activities of the listed packages out.
 */
public class ChooserBuilder {

    public Intent build(PackageManager packageManager, Intent target, String title, List<String> excludedPackages) {
        ArrayList<ComponentName> excluded = new ArrayList<>();
        // Packages are matched against the activities that can handle the target now; a listed
        // package with no such activity adds nothing, and an empty list hides nothing.
        for (ResolveInfo info : packageManager.queryIntentActivities(target, 0)) {
            if (excludedPackages.contains(info.activityInfo.packageName)) {
                excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        Intent chooser = Intent.createChooser(target, title);
        // EXTRA_EXCLUDE_COMPONENTS takes component names, not package names, so each match is
        // turned into a package and class pair.
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        return chooser;
    }
}
