// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

public class Parameter {
    public String argumentName;
    public String dataType;
    public int sqlCode;
    public int dataLength;
    public int dataPrecision;
    public String inOut;
}
