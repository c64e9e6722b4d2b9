/*
 * Tracks line sizes while grid cells are laid out. Per-line sizes and per-line maximum lengths
 * live in arrays that must be allocated before use, and row and column counters are kept alongside
 * them. addItem places items along the current line and wraps to the next, while finishRow picks a
 * line to receive a new row. Every indexed accessor throws IndexOutOfBoundsException at or beyond
 * the allocated length.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

class LineBreaker {
    private int columnCount;
    private int rowCount;

    private int currentLineSize;
    private int lineStartIndex;
    private int[] lineMaxSizes = new int[0];
    private int[] sizes = new int[0];

    private int currentColumn;
    private int currentLine;

    public int getCurrentColumn() {
        return currentColumn;
    }

    public int getLineMaxSize(int index) {
        if (index >= lineMaxSizes.length) {
            throw new IndexOutOfBoundsException("Line does not exist");
        }

        return lineMaxSizes[index];
    }

    /**
     * Returns the current column count.
     * @return the number of columns currently used
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the current row count.
     * @return the number of rows currently used
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Returns the number of sizes stored.
     * @return the number of registered sizes.
     */
    public int getSizeCount() {
        return sizes.length;
    }

    /**
     * Returns the current line.
     */
    public int getCurrentLine() {
        return currentLine;
    }

    /**
     * Returns the size for the line at the specified index.
     *
     * @return the size of the line
     */
    public int getSize(int index) {
        if (index >= sizes.length) {
            throw new IndexOutOfBoundsException("Line does not exist");
        }

        return sizes[index];
    }

    public void incrementColumnCount() {
        columnCount++;
    }

    public void incrementRowCount() {
        rowCount++;
    }

    public void finishRow(int lineheight, int linespacing) {
        int currentLine = 0;
        int currentLineSize = getSize(0);

        for (int i = 1; i < getSizeCount(); i++) {
            if (getSize(i) + (linespacing + lineheight) * 2 / 3 <= currentLineSize) {
                currentLineSize = getSize(i);
                currentLine = i;
            }
        }

        this.currentLine = currentLineSize;
        this.currentColumn = currentLine;

        setSize(currentLine, getSize(currentLine) + lineheight + linespacing);
    }

    /**
     * Appends a new item to the linebreaker.
     * @param cellCount
     * @param heightSize
     * @param spacing
     * @param widthSize
     */
    public void addItem(int cellCount, int heightSize, int spacing, int widthSize) {
        // Wraps only when the item would pass widthSize, the current line already holds something,
        // and another allocated line exists. Example: line size 100, item 60, spacing 10, width
        // 150: 170 > 150, so the item starts the next line at offset 0 and the line size becomes
        // 60.
        if (((currentLineSize + heightSize + spacing) > widthSize) && (currentLineSize > 0) &&
                (currentLine + 1 < sizes.length)) {
            currentLine++;
            currentColumn = 0;
            lineStartIndex = cellCount;

            currentLineSize = heightSize;
        } else {
            // Without wrapping, currentColumn becomes the item's start offset. Example: line size
            // 100, item 40, spacing 10, width 150: 150 is not over 150, so the item starts at 110
            // and the line size becomes 150.
            if (currentLineSize > 0) {
                currentColumn = currentLineSize + spacing;
            }

            currentLineSize = currentColumn + heightSize;
        }
    }

    public void updateLineMaxSize(int line, int length) {
        if (line >= lineMaxSizes.length) {
            throw new IndexOutOfBoundsException("Line does not exist");
        }

        // Keeps the largest length seen for the line; smaller values are ignored.
        if (lineMaxSizes[line] < length) {
            lineMaxSizes[line] = length;
        }
    }

    public void allocateLineMaxSizes(int lineCount) {
        // Replaces the array with zeros, discarding any earlier maxima.
        lineMaxSizes = new int[lineCount];
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setSize(int index, int size) {
        if (index >= sizes.length) {
            throw new IndexOutOfBoundsException("Line does not exist");
        }

        sizes[index] = size;
    }

    public void updateSize(int index, int size) {
        if (index >= sizes.length) {
            throw new IndexOutOfBoundsException("Line does not exist");
        }

        // Only grows the stored size; a smaller value leaves it unchanged.
        if (sizes[index] < size) {
            sizes[index] = size;
        }
    }

    public void allocateSizes(int count) {
        // Replaces the array with zeros, so earlier sizes are lost and indexes beyond count now
        // throw.
        sizes = new int[count];
    }
}
