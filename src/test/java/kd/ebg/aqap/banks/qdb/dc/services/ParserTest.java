/*
 * Checks how Parser splits a reply. The header needs at least one "|" before its code can be read.
 * The XML body is whatever follows "|#", and a reply without "|#" is refused.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.jupiter.api.Test;

class ParserTest {

    @Test
    void headerWithoutMessageIsRejected() {
        // A bare code with no separator is refused, with a message that starts with the
        // header-parse error text.
        EBServiceException e = assertThrows(EBServiceException.class, () -> Parser.parseHeader("0000"));
        assertTrue(e.getMessage().startsWith("解析报文头出现异常:"));
        assertEquals("0000", Parser.parseHeader("0000|ok|#<x/>").getResponseCode());
    }

    @Test
    void replyWithoutBodyIsRejected() {
        // The text "0000|ok" has a header but no "|#", so getRespXml throws. Once "|#" is added,
        // the body comes back exactly as written.
        assertThrows(EBServiceException.class, () -> Parser.getRespXml("0000|ok"));
        assertEquals("<x/>", Parser.getRespXml("0000|ok|#<x/>"));
    }
}
