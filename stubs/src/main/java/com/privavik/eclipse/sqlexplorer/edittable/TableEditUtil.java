// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class TableEditUtil {
    public static MESQLDialect getDialect(Connection connection) {
        return new MESQLDialect();
    }

    /** The java.sql.Types code of a type name, Types.OTHER for a name the driver does not list. */
    public static int getSqlCode(Connection connection, String typeName) throws SQLException {
        METypeInfo info = (METypeInfo) getDialect(connection).getTypeInfo(connection).get(typeName);
        return info == null ? Types.OTHER : info.sqlType;
    }
}
