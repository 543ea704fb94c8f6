// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

import java.sql.Connection;

public interface ISession {
    Connection getConnection();
}
