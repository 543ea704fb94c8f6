// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

public class CatalogNode implements IDatabaseModelElement {
    private String _name;

    public CatalogNode(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
