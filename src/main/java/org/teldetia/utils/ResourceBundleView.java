/*
 * A single shared instance loads the "locale.view" bundle once, when INSTANCE is first used.
 */
package org.teldetia.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum ResourceBundleView {

    INSTANCE;

    private ResourceBundle bundle;

    ResourceBundleView() {
        try {
            bundle = ResourceBundle.getBundle("locale.view", Locale.getDefault());
        } catch (MissingResourceException e) {
            // This changes the default locale for the whole JVM, not only for this bundle, before
            // trying again.
            Locale.setDefault(Locale.ENGLISH);
            bundle = ResourceBundle.getBundle("locale.view", Locale.getDefault());
        }
    }

    public ResourceBundle getBundle() {
        return bundle;
    }
}
