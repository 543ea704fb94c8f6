/*
 * Lists the stored routines of one type in the parent catalog and adds a child node for each.
 * loadChildren switches the connection to the parent catalog, queries information_schema.routines
 * by that catalog and by this node's name as routine type, then adds ProcedureNode children when
 * the name is PROCEDURE and FunctionNode children otherwise. The previous catalog is restored
 * afterwards. The parent is cast to CatalogNode without a check, so this node must sit under a
 * catalog node.
 */
package com.privavik.eclipse.sqlexplorer.mysql.model;

import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.mysql.MySqlActivator;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Lists the stored routines of this node's type in the parent catalog.
 *
 */
public class ProcedureTypeNode extends AbstractTypeNode implements IDatabaseModelElement {
    
    /**
     * Parameters are the schema name and the routine type; rows come back in routine_name order,
     * which is the order children are added. The tabs only pad the SQL text.
     */
    private static String QUERY = "select routine_name " + //$NON-NLS-1$ 
			"\t\t\tfrom information_schema.routines " + //$NON-NLS-1$
			"\t\t\twhere routine_schema = ? and routine_type = ? order by routine_name"; //$NON-NLS-1$

    protected void loadChildren() {
        
        // Existing children are dropped first, so a reload replaces the list instead of appending
        // to it.
        clearChildren();

        ResultSet rs = null;
        Connection connection = getConnection().getConnection();

     	MESQLDialect dialect = TableEditUtil.getDialect(connection);
     	
        PreparedStatement ps = null;
     	Statement stmt = null;
        
        String oldCatalog = null;
        CatalogNode catalogNode = (CatalogNode)getParent();
        String catalog = catalogNode.getName();
        boolean useQuote = MySqlActivator.getQuote();
        
        try {
     		oldCatalog = connection.getCatalog();
     		String command = dialect.getUseCatalogCommand(connection, catalog, useQuote);
     		stmt = connection.createStatement();
     		stmt.execute(command);
            ps = connection.prepareStatement(QUERY);

            ps.setString(1, catalog); 
            // getName doubles as the routine_type filter, so FunctionTypeNode's FUNCTION selects
            // functions.
            ps.setString(2, getName());
            
            rs = ps.executeQuery();
            
            while (rs.next())  {
                String name = rs.getString(1);
                if ("PROCEDURE".equals(getName())) //$NON-NLS-1$
                    addChild( new ProcedureNode( catalogNode, this, name, getSession() ) );
                else
                    addChild( new FunctionNode( catalogNode, this, name, getSession() ) );
            }
            
        } catch(Exception e) {
	        // On any failure the children are cleared again, so a partly read result leaves no
	        // children.
	        clearChildren();
        } finally {
		    try {
		        if (ps != null) ps.close();
		    } catch (Throwable th) {};
	
	        try {
	        	if (rs != null) rs.close();
	        } catch (Throwable th) {};
	        
	        // If a statement was created, the previous catalog is restored, only if it was read, and
	        // the statement is closed. An SQL failure during the restore is ignored, so loading
	        // never throws from here.
	        if (stmt != null) {
				try {
					if (oldCatalog != null) {
						String command = dialect.getUseCatalogCommand(connection, oldCatalog, useQuote);
						stmt.execute(command);
					}
				} catch (SQLException ex) {
				} finally {
					try { 
						stmt.close(); 
					} catch (Throwable th) {}
				}
	        }
        }

    }

    public String getName() {
        return "PROCEDURE"; //$NON-NLS-1$
    }
}
