// Stand-in for TinkerPatch's TinkerPatchApplicationLike (not served): the application hook that
// TinkerPatch.init takes; nothing is loaded through it here.
package com.tinkerpatch.sdk.loader;

public class TinkerPatchApplicationLike {

    private static final TinkerPatchApplicationLike INSTANCE = new TinkerPatchApplicationLike();

    public static TinkerPatchApplicationLike getTinkerPatchApplicationLike() {
        return INSTANCE;
    }
}
