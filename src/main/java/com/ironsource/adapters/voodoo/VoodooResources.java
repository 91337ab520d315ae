/*
 * Holds a static integer resource id for the app name string.
 */
package com.ironsource.adapters.voodoo;

public final class VoodooResources {

    private VoodooResources() {
    }

    public static final class string {
        public static int app_name = 2131886171;

        private string() {
        }
    }

}
