// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.sqldialect;

import com.privavik.eclipse.sqlexplorer.edittable.METypeInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class MESQLDialect {
    public String getUseCatalogCommand(Connection connection, String catalog, boolean useQuote) {
        return "USE " + (useQuote ? "`" + catalog + "`" : catalog); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The driver's type infos by type name, looked up without regard to case. */
    public Map getTypeInfo(Connection connection) throws SQLException {
        Map typeInfos = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        ResultSet rs = connection.getMetaData().getTypeInfo();
        while (rs.next()) {
            METypeInfo info = new METypeInfo();
            info.sqlType = rs.getInt("DATA_TYPE"); //$NON-NLS-1$
            info.precision = rs.getInt("PRECISION"); //$NON-NLS-1$
            info.createParams = rs.getString("CREATE_PARAMS"); //$NON-NLS-1$
            typeInfos.put(rs.getString("TYPE_NAME"), info); //$NON-NLS-1$
        }
        rs.close();
        return typeInfos;
    }

    /** -1 unless the type takes a length, such as VARCHAR(M). */
    public int checkSize(METypeInfo typeInfo) {
        if (typeInfo == null || typeInfo.createParams == null || typeInfo.createParams.indexOf("(M)") < 0) //$NON-NLS-1$
            return -1;
        return typeInfo.precision;
    }

    /** -1 unless the type takes a precision and scale, such as DECIMAL(M,D). */
    public int checkPrecision(METypeInfo typeInfo) {
        if (typeInfo == null || typeInfo.createParams == null || !typeInfo.createParams.matches(".*M[,|]D.*")) //$NON-NLS-1$
            return -1;
        return typeInfo.precision;
    }
}
