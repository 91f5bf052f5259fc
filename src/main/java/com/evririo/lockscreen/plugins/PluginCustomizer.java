/*
 * Lets callers subscribe to customization changes and look up customized strings, falling back to
 * a supplied default.
 */
package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.customization.CustomizationManager;

public interface PluginCustomizer {
    void addCustomizationListener(CustomizationManager.CustomizationListener listener);

    void removeCustomizationListener(CustomizationManager.CustomizationListener listener);

    String resolveString(String key, String defaultValue);
}
