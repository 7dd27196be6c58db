/* Stand-in for the host framework: posts a message over HTTP and returns the reply. */
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.io.ByteStreams;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import lombok.Data;

@Data
public class ConnectionFactory {
    private String protocol;
    private String ip;
    private String port;
    private String uri = "";
    /** Minutes. */
    private int timeout;
    private String charset;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    /** A connection to the current login's front machine. */
    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setProtocol(RequestContextUtils.getBankParameterValue("exchangeProtocol"));
        factory.setIp(RequestContextUtils.getBankParameterValue("ip"));
        factory.setPort(RequestContextUtils.getBankParameterValue("exchangePort"));
        factory.setTimeout(Integer.parseInt(RequestContextUtils.getBankParameterValue("timeout")));
        factory.setCharset(RequestContextUtils.getCharset());
        return factory;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public String send(String message) {
        try {
            URL url = new URL(protocol.toLowerCase() + "://" + ip + ":" + port + uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout * 60000);
            conn.setReadTimeout(timeout * 60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            httpHeaders.forEach(conn::setRequestProperty);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(message.getBytes(charset));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(ByteStreams.toByteArray(in), charset);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("communication with the bank failed: " + e.getMessage(), e);
        }
    }
}
