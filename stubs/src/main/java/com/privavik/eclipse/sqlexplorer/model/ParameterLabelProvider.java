// Stand-in for the host explorer's class of this name: only what the MySQL plug-in calls.
package com.privavik.eclipse.sqlexplorer.model;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/** A Parameter's columns: name, data type, length, precision, In/Out. */
public class ParameterLabelProvider extends LabelProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        Parameter p = (Parameter) element;
        switch (columnIndex) {
        case 0:
            return p.argumentName;
        case 1:
            return p.dataType;
        case 2:
            return String.valueOf(p.dataLength);
        case 3:
            return String.valueOf(p.dataPrecision);
        default:
            return p.inOut;
        }
    }
}
