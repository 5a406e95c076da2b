package seltevo.billing.server.contract.bean;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's contract pattern (table contract_pattern): its title and its
 * data, the XML of what each module does for a contract made from it
 * (<data><modules><voiceip mid="1">...</voiceip></modules></data>).
 */
public class ContractPattern {
    private final int id;
    private final String title;
    private final Document data;

    public ContractPattern(Connection con, int id) throws Exception {
        try (PreparedStatement ps = con.prepareStatement("SELECT title, data FROM contract_pattern WHERE id=?")) {
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw new BGException("Шаблон договора " + id + " не найден");
            this.id = id;
            this.title = rs.getString(1);
            String xml = rs.getString(2) == null || rs.getString(2).trim().isEmpty() ? "<data/>" : rs.getString(2);
            this.data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Document getData() {
        return data;
    }
}
