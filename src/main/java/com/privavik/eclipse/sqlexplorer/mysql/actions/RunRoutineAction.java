package com.privavik.eclipse.sqlexplorer.mysql.actions;

import com.privavik.eclipse.sqlexplorer.mysql.model.AbstractNode;
import com.privavik.eclipse.sqlexplorer.mysql.wizards.RunFunctionWizard;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Runs a stored procedure or function through RunFunctionWizard.
 */
public class RunRoutineAction extends Action {

    private AbstractNode _node;

    public RunRoutineAction(final AbstractNode node) {
        _node = node;
    }

    /**
     * Builds "{call catalog.`name`(?, ...)}", or "{? = call catalog.`name`(?, ...)}" for a function,
     * whose Return parameter comes first: one placeholder per parameter.
     */
    public void run() {
        ArrayList params = _node.getParamInfoList();
        int first = _node.isFunction() ? 1 : 0;
        StringBuffer sql = new StringBuffer(first == 1 ? "{? = call " : "{call "); //$NON-NLS-1$ //$NON-NLS-2$
        sql.append(_node.getCatalog()).append(".`").append(_node.getName().replace("`", "``")).append("`("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        for (int i = first; i < params.size(); i++)
            sql.append(i > first ? ", ?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
        sql.append(")}"); //$NON-NLS-1$
        RunFunctionWizard wizard = new RunFunctionWizard(_node.getSession(), _node, sql.toString(), params);
        new WizardDialog(Display.getDefault().getActiveShell(), wizard).open();
    }
}
