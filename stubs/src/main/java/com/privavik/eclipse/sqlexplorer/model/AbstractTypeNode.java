// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

import java.util.ArrayList;

public abstract class AbstractTypeNode implements IDatabaseModelElement {
    private IDatabaseModelElement _parent;
    private ISession _session;
    private ArrayList _children = new ArrayList();

    /** Places this node under its parent, the catalog node. */
    public void initialize(IDatabaseModelElement parent, ISession session) {
        _parent = parent;
        _session = session;
    }

    protected abstract void loadChildren();

    protected void clearChildren() {
        _children.clear();
    }

    protected void addChild(IDatabaseModelElement child) {
        _children.add(child);
    }

    /** Loads the children afresh and returns them. */
    public Object[] getChildNodes() {
        loadChildren();
        return _children.toArray();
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
}
