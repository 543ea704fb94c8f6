/*
 * Function variant of the procedure node: loading and display are inherited from ProcedureNode,
 * and only isFunction, now true, and the type keyword FUNCTION differ.
 */
package com.privavik.eclipse.sqlexplorer.mysql.model;

import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;

/**
 * Represents a function.
 *
 */
public class FunctionNode extends ProcedureNode {

    public FunctionNode( CatalogNode catalogNode, IDatabaseModelElement parent, String name, ISession session ) {
        super( catalogNode, parent, name, session );
    }

    public boolean isFunction() {
        return true;
    }
    
	/**
	 * Spliced into the SHOW CREATE query that ProcedureNode.getSource builds, giving SHOW CREATE
	 * FUNCTION.
	 */
	public String getType() {
		return "FUNCTION";  //$NON-NLS-1$
	}

}
