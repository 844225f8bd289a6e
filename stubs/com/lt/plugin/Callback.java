// Stand-in for the host app's plug-in API: hands a result back to the host.
package com.lt.plugin;

public interface Callback<T> {
    void onResult(T result);
}
