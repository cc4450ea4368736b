// Stand-in for Meizu Flyme's ActionBarProxy (com.meizu.flyme.reflect, not served): this device
// is no Meizu phone, so it has no SmartBar.
package com.meizu.flyme.reflect;

public class ActionBarProxy {

    public static boolean hasSmartBar() {
        return false;
    }
}
