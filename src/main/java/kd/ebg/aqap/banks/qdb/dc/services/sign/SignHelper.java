/*
 * Signs data through the front machine's signing service at signProtocol://ip:signPort/, which
 * answers with the Base64 signature.
 */
package kd.ebg.aqap.banks.qdb.dc.services.sign;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class SignHelper {

    public static String sign(String data) {
        ConnectionFactory connectionFactory = ConnectionFactory.getInstanceAutoInit();
        connectionFactory.setProtocol(RequestContextUtils.getBankParameterValue("signProtocol"));
        connectionFactory.setPort(RequestContextUtils.getBankParameterValue("signPort"));
        connectionFactory.setUri("/");
        return connectionFactory.send(data).trim();
    }
}
