// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class SQLExplorerPlugin {
    private static SQLExplorerPlugin plugin = new SQLExplorerPlugin();
    private IPreferenceStore _store = new PreferenceStore();

    public static SQLExplorerPlugin getDefault() {
        return plugin;
    }

    public IPreferenceStore getPreferenceStore() {
        return _store;
    }

    public static void error(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
    }
}
