/*
 * Callbacks through which a cell host receives offset, configuration and position-list updates.
 */
package app.cells;

import app.content.ContentList;

public interface CellHost {
    void setOffset(double offsetRatio, double visibility);
    void setConfig(String config);
    void setPositionList(ContentList list);
}
