/*
 * Runs a stored database routine through a single-page Eclipse wizard. The constructor keeps the
 * session, routine node, SQL text and parameter list. addPages passes them to one
 * ExecuteWizardPage, and performFinish asks that page to execute. Whether the node's trimmed type
 * is PROCEDURE picks the procedure or function title and page name.
 */
package com.privavik.eclipse.sqlexplorer.mysql.wizards;

import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.mysql.Messages;
import com.privavik.eclipse.sqlexplorer.mysql.model.AbstractNode;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class RunFunctionWizard extends Wizard implements IWorkbenchWizard {

    private ISession _session;

    private AbstractNode _node;

    private String _sql;

    private ArrayList _paramList;

    /**
     * Stays null until addPages runs, so performFinish depends on the wizard framework adding
     * pages first.
     */
    private ExecuteWizardPage _execPage = null;

    public RunFunctionWizard(final ISession session, final AbstractNode fnNode,
            final String theSql, final ArrayList theParams) {
        super();
        _node = fnNode;
        _session = session;
        _sql = theSql;
        _paramList = theParams;
        // The type is trimmed before comparing, so "PROCEDURE " still matches, while any other
        // value, including lowercase, counts as a function.
        if ("PROCEDURE".equals(_node.getType().trim())) {
            setWindowTitle(Messages.RunProcedureWizard_title);
        } else {
            setWindowTitle(Messages.RunFunctionWizard_title);
        }
    }

    public boolean performFinish() {
        // Returning true closes the wizard once execute returns.
        _execPage.execute();
        return true;
    }

    /**
     * Left empty because all state comes from the constructor rather than the workbench selection.
     */
    public void init(final IWorkbench workbench,
            final IStructuredSelection selection) {
    }

    public void addPages() {
        if ("PROCEDURE".equals(_node.getType().trim())) {
            _execPage = new ExecuteWizardPage(Messages.format(
                    Messages.RunProcedureWizard_page_name_run_procedure, _node
                            .toString()), _session, _sql, _paramList, _node);
        } else {
            _execPage = new ExecuteWizardPage(Messages.format(
                    Messages.RunFunctionWizard_page_name_run_function, _node
                            .toString()), _session, _sql, _paramList, _node);
        }

        // This is the wizard's only page.
        addPage(_execPage);
    }
}
