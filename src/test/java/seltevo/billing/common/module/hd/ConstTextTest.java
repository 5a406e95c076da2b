package seltevo.billing.common.module.hd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The texts of the event types and statuses. */
public class ConstTextTest {
    @Test
    public void eventTypesAndStatusesHaveTheirTexts() {
        assertEquals("активация", EventConst.typeToString(EventConst.EVENT_ACTIVATE));
        assertEquals("продление", EventConst.typeToString(EventConst.EVENT_PROLONGATE));
        assertEquals("завершение", EventConst.typeToString(EventConst.EVENT_FINISH));
        assertEquals("??? (7)", EventConst.typeToString(7));
        assertEquals("активен", StatusConst.getStatusString(StatusConst.STATUS_ACTIVE));
        assertEquals("не активен", StatusConst.getStatusString(StatusConst.STATUS_NOACTIVE));
        assertEquals("не активен", StatusConst.getStatusString(5));
    }
}
