/*
 * Exposes the plug-in's user-visible strings as public static fields, which Eclipse NLS fills at
 * class load from the properties bundle named by BUNDLE_NAME by matching each field name to a key
 * of the same name.
 */
package com.privavik.eclipse.sqlexplorer.mysql;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.sqlexplorer.mysql.messages"; //$NON-NLS-1$

	public static String ExecuteWizardPage_error_execute;
	public static String MYSQLProcedureNode_TableObjectView_Source;
	public static String MYSQLProcedureNode_TableObjectView_Source_tooltip;
	public static String ProcedureNode_column_data_length;
	public static String ProcedureNode_column_data_precision;
	public static String ProcedureNode_column_data_type;
	public static String ProcedureNode_column_in_out;
	public static String ProcedureNode_column_param_name;
	public static String ProcedureNode_error_unable_to_retrieve_parameter_info;
	public static String ProcedureNode_error_unable_to_retrieve_source;
	public static String ProcedureNode_tab_parameters_text;
	public static String ProcedureNode_tab_parameters_tooltip;
	public static String RunFunctionWizard_page_name_run_function;
	public static String RunFunctionWizard_title;
	public static String RunProcedureWizard_page_name_run_procedure;
	public static String RunProcedureWizard_title;

	static {
		// Runs once, on first use of the class, so every field is set before any is read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Substitutes binding for the {0} placeholder: "Cannot run {0}" with "p_params" gives "Cannot
	 * run p_params".
	 */
	public static String format(String message, Object binding) {
		return NLS.bind(message, binding);
	}
}
