/*
 * Collects a value for each In and InOut parameter of a routine call and runs that call over the
 * session's connection. createControl must run before execute. It builds a label and text field
 * for each input parameter in a two-column grid and stores each field at its parameter's index, so
 * fields, parameters and placeholders share one numbering. execute binds the inputs, registers the
 * outputs and runs the call. It joins the rows of every result set and then the output values into
 * one text for an information dialog, and reports any failure through SQLExplorerPlugin.error
 * instead.
 */
package com.privavik.eclipse.sqlexplorer.mysql.wizards;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.Parameter;
import com.privavik.eclipse.sqlexplorer.mysql.Messages;
import com.privavik.eclipse.sqlexplorer.mysql.model.AbstractNode;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Takes a value for each In and InOut parameter and executes the call with them.
 */
public class ExecuteWizardPage extends WizardPage {

    private ISession _session;

    private String _sql;

    /**
     * Parameters in call order: element i binds to placeholder i+1 of _sql. A function's Return
     * parameter sits at index 0 to match the leading ? of "{? = call".
     */
    private ArrayList _paramList;

    /**
     * Indexed like _paramList; entries for Out and Return parameters stay null because they get no
     * field.
     */
    private Text[] _values;

    public ExecuteWizardPage(final String pageName, final ISession session,
            final String theSql, final ArrayList theParams, final AbstractNode node) {
        super(pageName);
        setTitle(pageName);
        _session = session;
        _sql = theSql;
        _paramList = theParams;
    }

    public void createControl(final Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        _values = new Text[_paramList.size()];
        for (int i = 0; i < _paramList.size(); i++) {
            Parameter param = (Parameter) _paramList.get(i);
            if (isIn(param)) {
                new Label(comp, SWT.NONE).setText(param.argumentName + " (" + param.dataType + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                _values[i] = new Text(comp, SWT.BORDER);
                _values[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            }
        }
        setControl(comp);
    }

    /**
     * Parameter i of the list is placeholder i+1 of the call. The result rows, then the Out,
     * InOut and Return values are shown in a message dialog.
     */
    public void execute() {
        CallableStatement cs = null;
        try {
            cs = _session.getConnection().prepareCall(_sql);
            for (int i = 0; i < _paramList.size(); i++) {
                Parameter param = (Parameter) _paramList.get(i);
                if (isIn(param))
                    cs.setString(i + 1, _values[i].getText());
                if (isOut(param))
                    cs.registerOutParameter(i + 1, param.sqlCode);
            }
            StringBuffer buf = new StringBuffer();
            // Walks all results the JDBC way: update counts are skipped, and the loop ends only
            // when there is neither a result set nor an update count (-1).
            for (boolean isResult = cs.execute(); isResult || cs.getUpdateCount() != -1; isResult = cs.getMoreResults()) {
                if (!isResult)
                    continue;
                ResultSet rs = cs.getResultSet();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    for (int c = 1; c <= columns; c++)
                        buf.append(c > 1 ? ", " : "").append(rs.getString(c)); //$NON-NLS-1$ //$NON-NLS-2$
                    buf.append('\n');
                }
                rs.close();
            }
            for (int i = 0; i < _paramList.size(); i++) {
                Parameter param = (Parameter) _paramList.get(i);
                if (isOut(param))
                    buf.append(param.argumentName != null ? param.argumentName : param.inOut)
                            .append(" = ").append(cs.getString(i + 1)).append('\n'); //$NON-NLS-1$
            }
            MessageDialog.openInformation(getShell(), getWizard().getWindowTitle(), buf.toString());
        } catch (Throwable e) {
            SQLExplorerPlugin.error(Messages.ExecuteWizardPage_error_execute, e);
        } finally {
            try {
                // If prepareCall threw, cs is still null and the exception from close is swallowed
                // here.
                cs.close();
            } catch (Throwable e) {
            }
        }
    }

    private boolean isIn(Parameter param) {
        // Labels are compared exactly, so a label in any other case or spelling counts as neither
        // input nor output.
        return "In".equals(param.inOut) || "InOut".equals(param.inOut); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private boolean isOut(Parameter param) {
        return "Out".equals(param.inOut) || "InOut".equals(param.inOut) || "Return".equals(param.inOut); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
