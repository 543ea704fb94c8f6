/*
 * Folder for stored functions: returning FUNCTION as its name makes the inherited loader query
 * functions and create FunctionNode children.
 */
package com.privavik.eclipse.sqlexplorer.mysql.model;

import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;

public class FunctionTypeNode extends ProcedureTypeNode implements IDatabaseModelElement {

	public FunctionTypeNode() {
		super();
	}
	
	public String getName() {
		return "FUNCTION"; //$NON-NLS-1$
	}

}
