// Stand-in for the TinkerPatch SDK (com.tinkerpatch.sdk, not served). There is no patch server,
// so a fetch finds no patch and there is never a patch to load or clean.
package com.tinkerpatch.sdk;

import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

public class TinkerPatch {

    private static final TinkerPatch INSTANCE = new TinkerPatch();

    public static TinkerPatch init(TinkerPatchApplicationLike applicationLike) {
        return INSTANCE;
    }

    public static TinkerPatch with() {
        return INSTANCE;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollback) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restart) {
        return this;
    }

    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }

    public TinkerPatch setAppChannel(String channel) {
        return this;
    }

    public TinkerPatch cleanPatch() {
        return this;
    }
}
