package com.parse;

/**
 * Test helper: Robolectric makes a new Application (which initialises Parse) for every test in
 * the same class loader, while Parse refuses a second initialise; this undoes the first.
 */
public class ParseReset {
    public static void reset() {
        // Parse.destroy() needs a connectivity notifier that Robolectric does not give.
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
