// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public class SQLTextViewer extends SourceViewer {
    public SQLTextViewer(Composite parent, int style, IPreferenceStore store, Object dictionary) {
        super(parent, null, style);
    }
}
