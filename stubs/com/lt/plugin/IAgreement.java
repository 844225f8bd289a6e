// Stand-in for the host app's plug-in API: the host calls showAgreement at launch.
package com.lt.plugin;

import android.content.Context;

public interface IAgreement {
    void showAgreement(Context context, Callback<Boolean> callback);
}
