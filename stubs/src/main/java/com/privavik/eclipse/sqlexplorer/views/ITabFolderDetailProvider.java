// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.views;

import org.eclipse.swt.widgets.Composite;

public interface ITabFolderDetailProvider {
    Composite getComposite(DetailManager detailManager);

    void refreshDetails();
}
