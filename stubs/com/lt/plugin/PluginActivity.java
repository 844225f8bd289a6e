// Stand-in for the host app's plug-in API: the Activity the host runs plug-ins in.
package com.lt.plugin;

import android.app.Activity;

public class PluginActivity extends Activity {
}
