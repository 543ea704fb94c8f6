// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

import org.eclipse.swt.widgets.TabFolder;

public abstract class ExtractableNode implements IDatabaseModelElement {
    protected TabFolder tabFolder;
    private IDatabaseModelElement _parent;
    private String _name;
    private ISession _session;

    public ExtractableNode() {
    }

    public ExtractableNode(IDatabaseModelElement parent, String name, ISession session) {
        _parent = parent;
        _name = name;
        _session = session;
    }

    public String getName() {
        return _name;
    }

    /** MySQL routines have no schema owner. */
    public String getOwner() {
        return null;
    }

    public IDatabaseModelElement getParent() {
        return _parent;
    }

    public ISession getSession() {
        return _session;
    }

    public ISession getConnection() {
        return _session;
    }

    public String toString() {
        return _name;
    }
}
