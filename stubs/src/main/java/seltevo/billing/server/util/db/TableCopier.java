package seltevo.billing.server.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/*
 * Stand-in for the billing server's row copier: copies rows of a table, all columns but the
 * auto-increment id, with one column given a new value.
 */
public class TableCopier {
    private final Connection con;

    public TableCopier(Connection con) {
        this.con = con;
    }

    /**
     * Copies the rows whose whereColumn is whereValue, with setColumn set to setValue; the id of
     * the first new row.
     */
    public int copy(String table, String whereColumn, int whereValue, String setColumn, Object setValue) throws SQLException {
        List<String> columns = new ArrayList<String>();
        try (ResultSet rs = con.getMetaData().getColumns(con.getCatalog(), null, table, null)) {
            while (rs.next()) {
                if (!rs.getString("COLUMN_NAME").equals("id"))
                    columns.add(rs.getString("COLUMN_NAME"));
            }
        }
        String list = String.join(", ", columns);
        String select = list.replaceFirst("\\b" + setColumn + "\\b", "?");
        PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (" + list + ") SELECT " + select + " FROM "
                + table + " WHERE " + whereColumn + "=?", Statement.RETURN_GENERATED_KEYS);
        try {
            ps.setObject(1, setValue);
            ps.setInt(2, whereValue);
            ps.executeUpdate();
            return ServerUtils.lastInsertId(ps);
        } finally {
            ps.close();
        }
    }
}
