/*
 * Base for stored-routine nodes: subclasses supply the routine source, catalog, parameter list and
 * type keyword, while isReturnStatus and isFunction default to false. Adapting to IActionFilter
 * yields one filter per node that matches no attribute.
 */
package com.privavik.eclipse.sqlexplorer.mysql.model;

import com.privavik.eclipse.sqlexplorer.model.ExtractableNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.views.ITabFolderDetailProvider;

import java.util.ArrayList;

import org.eclipse.ui.IActionFilter;

public abstract class AbstractNode extends ExtractableNode implements
		ITabFolderDetailProvider {
	class ActionFilter implements IActionFilter {
		/**
		 * Returns false for every target, name and value, so no attribute test on these nodes
		 * succeeds.
		 */
		public boolean testAttribute(Object target, String name, String value) {
			return false;
		}
	}
	private ActionFilter _filter = new ActionFilter();
	public AbstractNode() {
		super();
	}

	public AbstractNode(IDatabaseModelElement parent, String name, ISession session) {
		super(parent, name, session);
	}
		
	abstract public String getSource(boolean addDelimiter);
	abstract public String getCatalog();
	abstract public ArrayList getParamInfoList();
	
	public boolean isReturnStatus(){
		return false;
	}
	
	public boolean isFunction(){
		return false;
	}
	
	abstract public String getType();
	
	/**
	 * Only IActionFilter is served; every other adapter type gets null.
	 */
	public Object getAdapter(Class adapter) {
		if ( adapter == IActionFilter.class )
			return _filter;
		return null;
	}

}
