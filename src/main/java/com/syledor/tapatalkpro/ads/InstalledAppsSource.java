/*
 * Collects the package name of each application the PackageManager reports and emits them as one
 * list, followed by completion.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

/**
 * Emits the package names of the installed apps once, then completes.
 */
final class InstalledAppsSource implements Action1<Emitter<List<String>>> {
    final Context context;

    InstalledAppsSource(Context context) {
        this.context = context;
    }

    @Override
    public void call(Emitter<List<String>> emitter) {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra application data; the full list is built before the single
        // onNext call.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        emitter.onNext(packages);
        emitter.onCompleted();
    }
}
