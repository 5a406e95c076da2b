package seltevo.billing.server.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * Stand-in for the billing server's tariff tree builder: reads a tree's nodes from mtree_node
 * (class name in type, data) and builds them.
 */
public class TariffTreeBuilder {
    private static final Logger logger = Logger.getLogger(TariffTreeBuilder.class);
    private final Connection con;

    public TariffTreeBuilder(Connection con) {
        this.con = con;
    }

    /** The stored nodes of the tree: id, parent_node, type, data, in pos order. */
    List<String[]> readNodes(int treeId) {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT id, parent_node, type, data FROM mtree_node WHERE mtree_id=? ORDER BY pos, id")) {
            ps.setInt(1, treeId);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return rows;
    }

    /** The nodes under parent (0 for the top), each with its subtree; a node that fails to build is left out. */
    List<DefaultTariffTreeNode> build(List<String[]> rows, String parent, int deep) {
        List<DefaultTariffTreeNode> nodes = new ArrayList<DefaultTariffTreeNode>();
        for (String[] row : rows) {
            if (!row[1].equals(parent))
                continue;
            try {
                DefaultTariffTreeNode node = (DefaultTariffTreeNode) Class.forName(row[2]).getDeclaredConstructor().newInstance();
                node.init(row[3], deep, Integer.parseInt(row[0]));
                node.children.addAll(build(rows, row[0], deep + 1));
                nodes.add(node);
            } catch (Exception e) {
                logger.error("Tariff node " + row[0] + " of class " + row[2] + ": " + e, e);
            }
        }
        return nodes;
    }
}
