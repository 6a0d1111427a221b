/*
 * Maps a list of installed package names to true when it contains the Facebook app's package, and
 * to false otherwise, including for an empty list.
 */
package com.syledor.tapatalkpro.ads;

import java.util.List;

import rx.functions.Func1;

final class FacebookPackageFilter implements Func1<List<String>, Boolean> {
    @Override
    public Boolean call(List<String> installedPackages) {
        for (String packageName:installedPackages) {
            if (packageName.equals("com.facebook.katana")) {
                return new Boolean(true);
            }
        }
        return new Boolean(false);
    }
}
