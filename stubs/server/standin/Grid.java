package standin;

import java.util.ArrayList;
import java.util.List;

/** A table for the Grid field: columns joined by '|', every row ends with CR LF. */
public final class Grid {
    private final List<String> rows = new ArrayList<>();
    private final boolean header;

    private Grid(boolean header) {
        this.header = header;
    }

    /** A grid whose row 0 is the given header. */
    public static Grid withHeader(String... titles) {
        Grid g = new Grid(true);
        g.rows.add(String.join("|", titles));
        return g;
    }

    /** A grid of data rows only. */
    public static Grid noHeader() {
        return new Grid(false);
    }

    public Grid row(Object... cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) {
                sb.append('|');
            }
            // '|' and line breaks would break the table, so they never reach a cell.
            sb.append(String.valueOf(cells[i]).replace('|', '/').replace('\r', ' ').replace('\n', ' '));
        }
        rows.add(sb.toString());
        return this;
    }

    /** Number of data rows (the header not counted). */
    public int dataRows() {
        return rows.size() - (header ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String r : rows) {
            sb.append(r).append("\r\n");
        }
        return sb.toString();
    }
}
