// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.views;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class DetailManager {
    private Composite _composite;
    private IPreferenceStore _store;

    public DetailManager(Composite composite, IPreferenceStore store) {
        _composite = composite;
        _store = store;
    }

    public Composite getComposite() {
        return _composite;
    }

    public IPreferenceStore getStore() {
        return _store;
    }
}
