/*
 * Splits a raw bank reply into its status header and its XML body. parseHeader takes the response
 * code and message from the first two tokens split on "|", and getRespXml returns the second token
 * split on "|#". Callers check the code before they ask for the body.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

public class Parser {
    /**
     * Zero with scale 2, set on the unused debit or credit side of a parsed detail.
     */
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    public static BankResponse parseHeader(String revMsg) throws EBServiceException {
        BankResponse rsp = new BankResponse();
        // The format check's own exception is thrown inside this try, so it also reaches the catch
        // and is wrapped again with the header-parsing message.
        try {
            String[] strs = StringUtils.split(revMsg, "|");// 状态码|状态信息
            if (null == strs || strs.length < 2) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回响应信息异常，银行响应报文格式不对。", "Parser_0", "ebg-aqap-banks-qdb-dc"),revMsg));
            }
            String respCode = strs[0];// 返回码
            String respMsg = strs[1];// 返回提示信息
            rsp.setResponseCode(respCode);// 返回码
            rsp.setResponseMessage(respMsg);// 返回提示信息
            return rsp;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析报文头出现异常:", "Parser_1", "ebg-aqap-banks-qdb-dc"),e.getMessage()), e);
        }
    }

    public static String getRespXml(String revMsg) throws EBServiceException {
        String[] strs = StringUtils.split(revMsg, "|#");
        if (null != strs && strs.length >= 2) {
            // Fewer than two tokens means the reply has no body part, which is treated as an error
            // rather than as an empty result.
            return strs[1];
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应信息异常，无XML报文。", "Parser_2", "ebg-aqap-banks-qdb-dc"));
        }
    }
}
