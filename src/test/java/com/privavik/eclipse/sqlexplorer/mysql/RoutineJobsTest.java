/*
 * Tests the MySQL routine nodes, the run action and the execute wizard against a live MariaDB
 * server reached through Example.connect. Before all tests, createCatalog recreates the jobs_test
 * catalog with two procedures and two functions. It also builds the procedure and function type
 * nodes that most tests share, and dropCatalog removes the catalog afterward. Helpers capture
 * System.err, record or refuse statement creation through a dynamic Connection proxy, and walk SWT
 * control trees. They also drive the wizard from display timers while RunRoutineAction's modal
 * dialog runs its event loop.
 */
package com.privavik.eclipse.sqlexplorer.mysql;

import static org.junit.jupiter.api.Assertions.*;

import com.privavik.eclipse.sqlexplorer.Example;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.Parameter;
import com.privavik.eclipse.sqlexplorer.mysql.actions.RunRoutineAction;
import com.privavik.eclipse.sqlexplorer.mysql.model.AbstractNode;
import com.privavik.eclipse.sqlexplorer.mysql.model.FunctionNode;
import com.privavik.eclipse.sqlexplorer.mysql.model.ProcedureNode;
import com.privavik.eclipse.sqlexplorer.views.DetailManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionFilter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the routine nodes against the MariaDB server that .ci/start-db starts. */
class RoutineJobsTest {
    static Connection connection;
    static ISession session;
    /**
     * Index 0 is the procedure type node and index 1 the function type node, in the order
     * Example.typeNodes builds them.
     */
    static AbstractTypeNode[] typeNodes;

    @BeforeAll
    static void createCatalog() throws Exception {
        connection = Example.connect();
        // ISession has a single method, so a lambda returning the shared connection serves as the
        // session.
        session = () -> connection;
        Statement st = connection.createStatement();
        // Dropping first lets a run start clean even if an earlier run left the catalog behind.
        st.execute("DROP DATABASE IF EXISTS jobs_test");
        st.execute("CREATE DATABASE jobs_test");
        // Covers all three directions: with a = 7 and c = 2.5 it sets b to 'x7' and c to 5.00,
        // which the run test expects.
        st.execute("CREATE PROCEDURE jobs_test.p_params(IN a INT, OUT b VARCHAR(20), INOUT c DECIMAL(10,2))"
                + " BEGIN SET b = CONCAT('x', a); SET c = c * 2; END");
        // Created after p_params yet expected first, so the listing test shows sorting by name
        // rather than creation order; f_square and b_one below do the same for functions.
        st.execute("CREATE PROCEDURE jobs_test.a_rows() SELECT 1, 'two'");
        st.execute("CREATE FUNCTION jobs_test.f_square(x INT) RETURNS BIGINT DETERMINISTIC RETURN x * x");
        st.execute("CREATE FUNCTION jobs_test.b_one() RETURNS INT DETERMINISTIC RETURN 1");
        typeNodes = Example.typeNodes(session, "jobs_test");
    }

    @AfterAll
    static void dropCatalog() throws Exception {
        connection.createStatement().execute("DROP DATABASE jobs_test");
    }

    /**
     * Joins the node names, each followed by a space, and writes "? " for any node not of the
     * given type, so a wrong class shows up in the compared string.
     */
    static String names(Object[] nodes, Class type) {
        StringBuffer buf = new StringBuffer();
        for (Object node : nodes)
            buf.append(type.isInstance(node) ? ((AbstractNode) node).getName() + " " : "? ");
        return buf.toString();
    }

    /**
     * Swaps System.err for an in-memory stream while the job runs and restores it in finally even
     * if the job throws. SQLExplorerPlugin.error writes its message and stack trace to the swapped
     * stream, so the returned text shows what was reported.
     */
    static String errors(Runnable job) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void listsProceduresAndFunctionsSortedByName() {
        // getChildNodes reloads from the database on each call.
        Object[] procedures = typeNodes[0].getChildNodes();
        assertEquals("a_rows p_params ", names(procedures, ProcedureNode.class));
        assertFalse(procedures[0] instanceof FunctionNode);
        assertEquals("b_one f_square ", names(typeNodes[1].getChildNodes(), FunctionNode.class));
    }

    @Test
    void unknownCatalogListsNoChildren() {
        assertEquals(0, Example.typeNodes(session, "no_such_catalog")[0].getChildNodes().length);
    }

    @Test
    void sourceIsReadInTheRoutinesCatalogAndTheCatalogSwitchedBack() throws Exception {
        // Starting from another catalog shows that reading the source switches back to the catalog
        // that was current before.
        connection.setCatalog("mysql");
        // (?s) lets .* run across the line breaks of the CREATE statement.
        assertTrue(Example.find(typeNodes, "p_params").getSource(false).matches("(?s)CREATE .*PROCEDURE `p_params`.*CONCAT.*"));
        assertEquals("mysql", connection.getCatalog());
        assertTrue(Example.find(typeNodes, "f_square").getSource(false).matches("(?s)CREATE .*FUNCTION `f_square`.*x \\* x"));
        assertEquals("mysql", connection.getCatalog());
    }

    /** A session on the test's connection that keeps each statement it creates, or fails to create one. */
    static ISession recording(List statements, boolean failing) {
        // Forwards each Connection call to the shared connection by reflection and records every
        // Statement result. With failing set, createStatement throws before reaching the
        // connection.
        Connection proxy = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                (p, method, args) -> {
                    if (failing && method.getName().equals("createStatement"))
                        throw new SQLException("no statement");
                    Object result = method.invoke(connection, args);
                    if (result instanceof Statement)
                        statements.add(result);
                    return result;
                });
        return () -> proxy;
    }

    @Test
    void readingTheSourceClosesItsStatement() throws Exception {
        List statements = new ArrayList();
        new ProcedureNode(new CatalogNode("jobs_test"), typeNodes[0], "p_params", recording(statements, false)).getSource(false);
        // Exactly one statement is created, and it must already be closed once getSource returns.
        assertEquals(1, statements.size());
        assertTrue(((Statement) statements.get(0)).isClosed());
    }

    @Test
    void withoutAStatementNoChildrenAreListedAndNoParametersRead() {
        ISession failing = recording(new ArrayList(), true);
        assertEquals(0, Example.typeNodes(failing, "jobs_test")[0].getChildNodes().length);
        // One-element arrays carry results out of lambdas, which may only capture effectively
        // final locals.
        ArrayList[] params = new ArrayList[1];
        String err = errors(() -> params[0] = new ProcedureNode(new CatalogNode("jobs_test"), typeNodes[0], "p_params", failing).getParamInfoList());
        assertEquals(0, params[0].size());
        assertTrue(err.contains(Messages.ProcedureNode_error_unable_to_retrieve_parameter_info));
    }

    @Test
    void unknownRoutineHasEmptySourceAndReportsTheError() {
        String[] source = new String[1];
        String err = errors(() -> source[0] = new ProcedureNode(new CatalogNode("jobs_test"), typeNodes[0], "no_such", session).getSource(false));
        // A missing routine yields an empty string rather than null, and the failure still goes to
        // the error report.
        assertEquals("", source[0]);
        assertTrue(err.contains(Messages.ProcedureNode_error_unable_to_retrieve_source));
    }

    static String describe(ArrayList params) {
        StringBuffer buf = new StringBuffer();
        for (Object o : params) {
            Parameter p = (Parameter) o;
            buf.append(p.argumentName + " " + p.dataType + " " + p.sqlCode + " " + p.dataLength + " " + p.dataPrecision + " " + p.inOut + "; ");
        }
        return buf.toString();
    }

    @Test
    void parametersHaveTypesLabelsAndMinusOneWhereSizeDoesNotApply() {
        // Where a size does not apply, the field holds -1: INT and VARCHAR carry a length but no
        // precision, and DECIMAL carries a precision but no length. A function lists its return
        // value first, with a null name and the label Return.
        assertEquals("a int " + Types.INTEGER + " 10 -1 In; b varchar " + Types.VARCHAR + " 20 -1 Out; c decimal "
                + Types.DECIMAL + " -1 10 InOut; ", describe(Example.find(typeNodes, "p_params").getParamInfoList()));
        assertEquals("null bigint " + Types.BIGINT + " 19 -1 Return; x int " + Types.INTEGER + " 10 -1 In; ",
                describe(Example.find(typeNodes, "f_square").getParamInfoList()));
    }

    @Test
    void onlyTheActionFilterIsAdaptedAndItAnswersFalse() {
        AbstractNode node = Example.find(typeNodes, "p_params");
        // The filter answers false even for the node's own name.
        assertFalse(((IActionFilter) node.getAdapter(IActionFilter.class)).testAttribute(node, "name", "p_params"));
        assertNull(node.getAdapter(String.class));
    }

    /**
     * Collects matches depth first, each parent before its children and siblings in getChildren
     * order; run relies on this order to pair text fields with values.
     */
    static List controls(Control control, Class type, List found) {
        if (type.isInstance(control))
            found.add(control);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                controls(child, type, found);
        return found;
    }

    @Test
    void detailPanelShowsParametersAndSource() {
        Shell shell = new Shell(Display.getDefault());
        AbstractNode node = Example.find(typeNodes, "p_params");
        Composite comp = node.getComposite(new DetailManager(shell, SQLExplorerPlugin.getDefault().getPreferenceStore()));
        // The detail composite's first child is a tab folder, with parameters in the first tab and
        // source in the second.
        TabFolder folder = (TabFolder) comp.getChildren()[0];
        assertEquals(Messages.ProcedureNode_tab_parameters_text, folder.getItem(0).getText());
        assertEquals(Messages.MYSQLProcedureNode_TableObjectView_Source, folder.getItem(1).getText());
        Table table = (Table) folder.getItem(0).getControl();
        assertEquals(3, table.getItemCount());
        assertEquals("c", table.getItem(2).getText(0));
        // Column 4 is the In/Out column of ParameterLabelProvider.
        assertEquals("InOut", table.getItem(2).getText(4));
        assertEquals(node.getSource(false) + "\n", ((StyledText) folder.getItem(1).getControl()).getText());
        shell.dispose();
    }

    /**
     * Runs the action on the routine: the wizard's fields get the values and Finish is pressed.
     * Returns the wizard's title and the text of the dialog that Finish shows, if any.
     */
    static String[] run(String name, String... values) {
        // RunRoutineAction.run blocks in the wizard dialog's own event loop until the dialog
        // closes. The fields can therefore only be filled from a timer that fires inside that
        // loop. shown holds the wizard title, the result dialog's label text, and a done flag set
        // after run returns.
        Display display = Display.getDefault();
        String[] shown = new String[3];
        display.timerExec(100, new Runnable() {
            public void run() {
                // Once run has returned, the timer stops re-arming itself.
                if (shown[2] != null)
                    return;
                display.timerExec(100, this);
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof MessageDialog) {
                        shown[1] = "";
                        // The result dialog's text is rebuilt by joining all its labels, and
                        // closing the dialog lets Finish complete.
                        for (Object label : controls(shell, Label.class, new ArrayList()))
                            shown[1] += ((Label) label).getText();
                        shell.close();
                    } else if (shell.getData() instanceof WizardDialog && shown[0] == null) {
                        shown[0] = shell.getText();
                        int i = 0;
                        for (Object text : controls(shell, Text.class, new ArrayList()))
                            if (((Text) text).getEditable())
                                ((Text) text).setText(values[i++]);
                        for (Object button : controls(shell, Button.class, new ArrayList()))
                            if (IDialogConstants.FINISH_LABEL.equals(((Button) button).getText()))
                                ((Button) button).notifyListeners(SWT.Selection, null);
                    }
                }
            }
        });
        new RunRoutineAction(Example.find(typeNodes, name)).run();
        shown[2] = "done";
        return shown;
    }

    @Test
    void runningAFunctionShowsItsReturnValue() {
        String[] shown = run("f_square", "7");
        assertEquals(Messages.RunFunctionWizard_title, shown[0]);
        // The square of 7 is 49, shown under the Return label.
        assertEquals("Return = 49\n", shown[1]);
    }

    @Test
    void runningAProcedureShowsItsOutAndInOutValuesAndRows() {
        // Values go to a and c in that order, because b, an Out parameter, gets no field.
        String[] shown = run("p_params", "7", "2.5");
        assertEquals(Messages.RunProcedureWizard_title, shown[0]);
        assertEquals("b = x7\nc = 5.00\n", shown[1]);
        // a_rows takes no values, and its single row's columns are joined with ", ".
        assertEquals("1, two\n", run("a_rows")[1]);
    }

    @Test
    void aFailedRunIsReportedThroughThePlugin() {
        String[][] shown = new String[1][];
        // An empty value for the INT parameter a makes the call fail, so no result dialog opens
        // and shown[1] stays null.
        String err = errors(() -> shown[0] = run("p_params", "", "1"));
        assertNull(shown[0][1]);
        assertTrue(err.contains(Messages.ExecuteWizardPage_error_execute));
    }
}
