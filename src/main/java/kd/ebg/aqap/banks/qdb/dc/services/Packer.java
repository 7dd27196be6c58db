/*
 * Builds the request messages sent to the front machine: the common head with an empty ReqParam,
 * the "bizCode|#xml" message, the path posted to and its content type.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.qdb.dc.QdbMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Static helpers shared by the services' pack methods and connection setup. Every service posts to
 * the same path with the same content type.
 */
public class Packer {

    public static Element createCommonHead(String bizCode) {
        // Each call draws a new serial number from a new creator instance. The creator's counter
        // is static, so it is shared across instances.
        return createCommonHead(bizCode, new QDB_DC_BankBatchSeqIdCreator().getBankBatchSeqID());
    }

    public static Element createCommonHead(String bizCode, String serialNo) {
        Element root = new Element("bankData");
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "opName", bizCode);
        JDomUtils.addChild(opReq, "serialNo", serialNo);
        // The request time is stamped to the second from the local clock, when the head is built.
        JDomUtils.addChild(opReq, "reqTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(opReq, "cifNo", RequestContextUtils.getBankParameterValue(QdbMetaDataImpl.CifNo));
        // ReqParam is left empty. Callers look it up through opReq and fill in their own
        // parameters.
        JDomUtils.addChild(opReq, "ReqParam");
        return root;
    }

    public static String createRequestMsg(String bizCode, String xmlMsg) {
        // For example, biz code X and body <bankData/> give "X|#<bankData/>".
        return bizCode + "|#" + xmlMsg;
    }

    public static String getUrl() {
        return "/";
    }

    public static void setContentType(ConnectionFactory connectionFactory) {
        // The charset in the header is the one taken from the request context, the same one the
        // pack methods use to serialize the XML.
        connectionFactory.setHttpHeader("Content-Type", "text/plain; charset=" + RequestContextUtils.getCharset());
    }
}
