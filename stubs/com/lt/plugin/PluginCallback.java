// Stand-in for the host app's plug-in API: handed to each plug-in call; nothing here calls it.
package com.lt.plugin;

public interface PluginCallback {
}
