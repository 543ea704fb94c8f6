/*
 * Models a stored procedure, and through FunctionNode a function, and builds its detail panel.
 * getComposite creates a tab folder with a parameters table and a read-only SQL source viewer,
 * then fills the viewer from getSource and the table from getParamInfoList. Both loaders switch
 * the connection to the routine's catalog with a dialect command and switch back when done.
 * getSource(true) reads the viewer's line delimiter, so the viewer must exist before that call.
 */
package com.privavik.eclipse.sqlexplorer.mysql.model;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLTextViewer;
import com.privavik.eclipse.sqlexplorer.edittable.METypeInfo;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.Parameter;
import com.privavik.eclipse.sqlexplorer.model.ParameterLabelProvider;
import com.privavik.eclipse.sqlexplorer.mysql.Messages;
import com.privavik.eclipse.sqlexplorer.mysql.MySqlActivator;
import com.privavik.eclipse.sqlexplorer.views.DetailManager;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Represents a procedure.
 *
 */
public class ProcedureNode extends AbstractNode {

	/**
	 * Reported by isReturnStatus; getParamInfoList sets it to false before reading parameters.
	 */
	private boolean returnStatus = false;
	/**
	 * Created by createParamsPanel; getComposite then attaches its label and content providers.
	 */
	private TableViewer tvParams;
	/**
	 * Source viewer built in getComposite; getSource dereferences it when a delimiter is
	 * requested.
	 */
	private SQLTextViewer viewer;
	
	/**
	 * Name of the catalog holding the routine, used for the catalog switch and the parameter
	 * metadata lookup.
	 */
	private String catalog;
	
	/**
	 * Leaves catalog null; only the four-argument constructor sets it.
	 */
	public ProcedureNode() {}
	
	public ProcedureNode( CatalogNode catalogNode, IDatabaseModelElement parent, String name, ISession session ) {
		super(parent, name, session);
		catalog = catalogNode.getName();
	}

    /**
     * Builds the two-tab panel. The steps run in order because createParamsPanel must assign
     * tvParams before its label provider is set, and the viewer must exist before the loading task
     * calls getSource(true).
     */
    public Composite getComposite(DetailManager detailManager) {
        Composite comp = new Composite(detailManager.getComposite(), SWT.NONE);
        comp.setLayout(new FillLayout());
        
        tabFolder = new TabFolder(comp, SWT.NONE);
        
        //first add the parameters table into a new tab item
        TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
        tabItem1.setText(Messages.ProcedureNode_tab_parameters_text); //$NON-NLS-1$
        tabItem1.setToolTipText(Messages.ProcedureNode_tab_parameters_tooltip); //$NON-NLS-1$
        createParamsPanel(tabFolder);
        tvParams.setLabelProvider(new ParameterLabelProvider());
        tabItem1.setControl(tvParams.getControl());
     
        
        //now add the source viewer into the new tab item
        TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
        tabItem2.setText(Messages.MYSQLProcedureNode_TableObjectView_Source); //$NON-NLS-1$
        tabItem2.setToolTipText(Messages.MYSQLProcedureNode_TableObjectView_Source_tooltip); //$NON-NLS-1$
        viewer = new SQLTextViewer(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, detailManager.getStore(), null);
        tabItem2.setControl(viewer.getControl());
        
        //load the view within a BusyIndicator as calls SQL meta data API
        BusyIndicator.showWhile(comp.getDisplay(), new Runnable() {

            // BusyIndicator.showWhile runs this synchronously on the calling thread with a busy
            // cursor, so both reads finish before setInput below.
            public void run() {
            		//load the ddl into the viewer
            		viewer.setDocument(new Document(getSource(true)));
            		viewer.refresh();
            		viewer.setEditable(false);
                    // The list is read once; the provider returns this captured list whatever
                    // input it is given, so the input set later only triggers the fill.
                    final ArrayList paramLs = getParamInfoList();
                    tvParams.setContentProvider(new IStructuredContentProvider(){
                        public Object[] getElements(Object inputElement) {
                            return paramLs.toArray();
                        }
                        public void dispose() {}
                        public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {}
                    });
            }
        });
        
        // Setting the input after the provider is attached makes the viewer request elements and
        // create rows; the columns are then packed again to fit the loaded values.
        tvParams.setInput(this);
        pack(tvParams.getTable());
        return comp;
    }

    /**
     * Assigns tvParams, which getComposite uses right after this call. Five header columns are
     * created in the order name, data type, length, precision and in/out, and packed to their
     * header text while the table is still empty.
     */
    private void createParamsPanel(Composite theParent) {
        //create the parameters table and its columns
        tvParams = new TableViewer(theParent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table tb = tvParams.getTable();
        tb.setLinesVisible(true);
        tb.setHeaderVisible(true);
        TableColumn tc = new TableColumn(tb, SWT.NULL);
        tc.setText(Messages.ProcedureNode_column_param_name); //$NON-NLS-1$
        tc = new TableColumn(tb, SWT.NULL);
        tc.setText(Messages.ProcedureNode_column_data_type); //$NON-NLS-1$
        tc = new TableColumn(tb, SWT.NULL);
        tc.setText(Messages.ProcedureNode_column_data_length); //$NON-NLS-1$
        tc = new TableColumn(tb, SWT.NULL);
        tc.setText(Messages.ProcedureNode_column_data_precision); //$NON-NLS-1$
        tc = new TableColumn(tb, SWT.NULL);
        tc.setText(Messages.ProcedureNode_column_in_out); //$NON-NLS-1$
        pack(tb);
    }
    
    /**
     * Sizes every column to its header and current rows; called on the empty table and again after
     * the rows are loaded.
     */
    private void pack(Table tb) {
    	for (int i = 0; i < tb.getColumnCount(); i++) {
    		tb.getColumn(i).pack();
    	}
    }  
    
	/**
	 * Returns the routine's CREATE statement text. Errors are reported through the plugin, not
	 * thrown, so the caller gets whatever was collected, possibly an empty string. With
	 * addDelimiter set, each result row is followed by the viewer widget's line delimiter; with
	 * false rows are joined directly.
	 */
	public String getSource(boolean addDelimiter) {
		StringBuffer buf = new StringBuffer();

		String delimiter = ""; //$NON-NLS-1$
		if (addDelimiter)
			delimiter = viewer.getTextWidget().getLineDelimiter();

		Statement stmt = null;
		Connection connection = getConnection().getConnection();
		ResultSet rs = null;
		String currentCatalog = null;
		boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore().getBoolean("quotenames"); //$NON-NLS-1$
		MESQLDialect dialect = TableEditUtil.getDialect(connection);

		try {
			stmt = connection.createStatement();
			// The current catalog is remembered before switching, so the finally block can switch
			// back.
			currentCatalog = connection.getCatalog();
			// Switching to the routine's catalog lets the unqualified name in SHOW CREATE resolve
			// there.
			String command = dialect.getUseCatalogCommand(connection, catalog, useQuote);

			stmt.execute(command);

			// Builds a query such as "SHOW CREATE PROCEDURE `p1`". The routine name is quoted, so
			// that names with spaces, hyphens or reserved words work too.
			String sourceCommand = "SHOW CREATE " + getType() + " `" + getName().replace("`", "``") + "`"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// A backtick inside the name is doubled, so a routine named a`b is queried as `a``b`.
			rs = stmt.executeQuery(sourceCommand);

			while (rs.next()) {
				// Column 3 holds the create statement, since SHOW CREATE PROCEDURE and FUNCTION
				// return the name and sql_mode first.
				String text = rs.getString(3);
				
				// A null or empty column adds no text, but the delimiter is still appended for
				// that row.
				if( text != null && text.length() > 0 )
					buf.append(text);
				
				buf.append(delimiter);
			}

		} catch (Throwable e) {
	 		SQLExplorerPlugin.error(Messages.ProcedureNode_error_unable_to_retrieve_source, e);
		} finally {
			// Switching back to the previous catalog is best effort. Failures are ignored so that
			// the collected source is still returned. The result set and the statement are closed.
			try {
				String command = dialect.getUseCatalogCommand(connection, currentCatalog, useQuote);
				stmt.execute(command);
			} catch (Throwable e) {
			};
			try {
				rs.close(); 
			} catch (Throwable e) {
			};
			try {
				stmt.close();
			} catch (Throwable e) {
			};
		}
		return buf.toString();
	}

	/**
	 * Reads one Parameter per row of DatabaseMetaData.getProcedureColumns for this routine,
	 * filtered by catalog, owner and name, with the column pattern % matching every parameter. The
	 * connection is switched to the routine's catalog first and back afterwards. Errors are
	 * reported and swallowed, so the returned list holds only the rows read before a failure, or
	 * nothing.
	 */
	public ArrayList getParamInfoList() {
		ArrayList paramLs = new ArrayList();
		
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement ps = null;
        
        String oldCatalog = null;
        boolean useQuote = MySqlActivator.getQuote();

        Connection connection = getConnection().getConnection();

		MESQLDialect dialect = TableEditUtil.getDialect(connection);

		try {
			oldCatalog = connection.getCatalog();
			String command = dialect.getUseCatalogCommand(connection, getCatalog(), useQuote);
			stmt = connection.createStatement();
			stmt.execute(command);

            rs = connection.getMetaData().getProcedureColumns(
                    catalog, getOwner(), getName(), "%"); //$NON-NLS-1$
            
            returnStatus = false;
            
            while ( rs.next()) { 
                Parameter pObj = new Parameter();                
                pObj.argumentName = rs.getString( "COLUMN_NAME" );  //$NON-NLS-1$
                pObj.dataType = rs.getString( "TYPE_NAME" );  //$NON-NLS-1$
                // The dialect's type map is looked up by the driver's TYPE_NAME; that entry
                // decides below whether length and precision apply.
                Map typeInfos = dialect.getTypeInfo(connection);
                METypeInfo typeInfo = (METypeInfo)typeInfos.get(pObj.dataType);
                pObj.sqlCode = TableEditUtil.getSqlCode(connection, pObj.dataType);
                // When checkSize returns -1 the driver's LENGTH is ignored and dataLength becomes
                // -1; any other result copies LENGTH.
                if (dialect.checkSize(typeInfo) != -1)
                	pObj.dataLength = rs.getInt( "LENGTH" );  //$NON-NLS-1$
                else
                	pObj.dataLength = -1;
                // Same rule for precision: -1 from checkPrecision gives dataPrecision -1,
                // otherwise PRECISION is copied.
                if (dialect.checkPrecision(typeInfo) != -1)
                	pObj.dataPrecision = rs.getInt( "PRECISION" );  //$NON-NLS-1$
                else
                	pObj.dataPrecision = -1;
                short type =  rs.getShort( "COLUMN_TYPE" );  //$NON-NLS-1$
                // the value set here is overridden by the following switch
                switch (type)
                {
                case 0:
                	pObj.inOut = "In"; //$NON-NLS-1$
                	break;
                case 1:
                	pObj.inOut = "Out"; //$NON-NLS-1$
                	break;
                default:
                	pObj.inOut = "Unknown"; //$NON-NLS-1$
                	break;
                }
                // JDBC codes are Unknown 0, In 1, InOut 2, Result 3, Out 4 and Return 5, so a row
                // with COLUMN_TYPE 1 ends as In and one with 0 ends as Unknown, whatever the first
                // switch set.
                switch (type)
                {
                case DatabaseMetaData.procedureColumnIn:
                	pObj.inOut = "In"; //$NON-NLS-1$
                	break;
                case DatabaseMetaData.procedureColumnInOut:
                	pObj.inOut = "InOut"; //$NON-NLS-1$
                	break;
                case DatabaseMetaData.procedureColumnResult:
                	pObj.inOut = "Result"; //$NON-NLS-1$
                	break;
                case DatabaseMetaData.procedureColumnReturn:
                	pObj.inOut = "Return"; //$NON-NLS-1$
                	break;
                case DatabaseMetaData.procedureColumnOut:
                	pObj.inOut = "Out"; //$NON-NLS-1$
                	break;
                default:
                	pObj.inOut = "Unknown"; //$NON-NLS-1$
                }
                
                paramLs.add(pObj);
            }         
        } catch ( Throwable e ) {
            SQLExplorerPlugin.error( Messages.ProcedureNode_error_unable_to_retrieve_parameter_info, e );
        } finally {
    	      try {
    	        if ( rs != null ) 
    	        	rs.close();
    	      } catch ( Throwable e ) {}
    	      
              try {
                if ( ps != null ) 
                	ps.close();
              } catch ( Throwable e ) {}
              
              // If a statement was created, the original catalog is restored, only if it was read,
              // and the statement is then closed in the inner finally block.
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

		// After a failure this may be empty or hold only the parameters read before it.
		return paramLs;
	}

	/**
	 * Does nothing; the panel content is loaded only when getComposite builds it.
	 */
	public void refreshDetails() {
	}

	public String getCatalog() {
		return this.catalog;
	}

	/**
	 * Returns the flag as last left by getParamInfoList, false before any call.
	 */
	public boolean isReturnStatus() {
		return returnStatus;
	}

	/**
	 * Type keyword used in the SHOW CREATE query; FunctionNode replaces it with FUNCTION.
	 */
	public String getType() {
		return "PROCEDURE"; //$NON-NLS-1$
	}
}
