// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.edittable;

/** One row of the driver's DatabaseMetaData.getTypeInfo. */
public class METypeInfo {
    public int sqlType;
    public int precision;
    public String createParams;
}
