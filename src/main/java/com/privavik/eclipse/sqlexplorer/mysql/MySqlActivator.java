package com.privavik.eclipse.sqlexplorer.mysql;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

public class MySqlActivator {

	/**
	 * Whether catalog names are quoted, from the host's "quotenames" preference.
	 */
	public static boolean getQuote() {
		return SQLExplorerPlugin.getDefault().getPreferenceStore().getBoolean("quotenames"); //$NON-NLS-1$
	}
}
