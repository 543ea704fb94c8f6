// Example host: plays the explorer's part to start the MySQL plug-in's classes (see README).
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.mysql.actions.RunRoutineAction;
import com.privavik.eclipse.sqlexplorer.mysql.model.AbstractNode;
import com.privavik.eclipse.sqlexplorer.mysql.model.FunctionTypeNode;
import com.privavik.eclipse.sqlexplorer.mysql.model.ProcedureTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DetailManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Example {
    public static void main(String[] args) throws Exception {
        if (args.length < 2 || args.length < 3 && !"list".equals(args[0])) {
            System.out.println("usage: list CATALOG | show CATALOG NAME | run CATALOG NAME");
            return;
        }
        Connection connection = connect();
        AbstractTypeNode[] typeNodes = typeNodes(() -> connection, args[1]);
        if ("list".equals(args[0])) {
            for (AbstractTypeNode typeNode : typeNodes) {
                System.out.println(typeNode.getName());
                for (Object child : typeNode.getChildNodes())
                    System.out.println("  " + ((AbstractNode) child).getName());
            }
            return;
        }
        AbstractNode node = find(typeNodes, args[2]);
        if (node == null) {
            System.out.println("No procedure or function " + args[2] + " in " + args[1]);
            return;
        }
        Display display = new Display();
        if ("run".equals(args[0])) {
            new RunRoutineAction(node).run();
            return;
        }
        Shell shell = new Shell(display);
        shell.setText(node.getName());
        shell.setLayout(new FillLayout());
        node.getComposite(new DetailManager(shell, SQLExplorerPlugin.getDefault().getPreferenceStore()));
        shell.setSize(700, 400);
        shell.open();
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();
    }

    /** Connects with the settings DB_URL, DB_USER and DB_PASSWORD, by default root on localhost. */
    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(env("DB_URL", "jdbc:mariadb://localhost:3306/"),
                env("DB_USER", "root"), env("DB_PASSWORD", ""));
    }

    /** The catalog's node, with a procedure and a function type node under it. */
    public static AbstractTypeNode[] typeNodes(ISession session, String catalog) {
        CatalogNode catalogNode = new CatalogNode(catalog);
        AbstractTypeNode[] typeNodes = { new ProcedureTypeNode(), new FunctionTypeNode() };
        for (AbstractTypeNode typeNode : typeNodes)
            typeNode.initialize(catalogNode, session);
        return typeNodes;
    }

    /** The routine of that name among the type nodes' children, or null. */
    public static AbstractNode find(AbstractTypeNode[] typeNodes, String name) {
        for (AbstractTypeNode typeNode : typeNodes)
            for (Object child : typeNode.getChildNodes())
                if (((AbstractNode) child).getName().equals(name))
                    return (AbstractNode) child;
        return null;
    }

    private static String env(String name, String value) {
        String set = System.getenv(name);
        return set != null ? set : value;
    }
}
