/* Stand-in for the host framework: the bank's names and transport settings; host and port have no default. */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.List;

import lombok.Data;

@Data
public abstract class FBEMetaDataTemplate {
    protected String host;
    protected String port;
    protected String protocol;
    protected boolean isProtocolReadonly;
    protected int timeout;
    protected String charset;
    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private List<String> keyNames;

    public void setExchangeProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setCharSet(String charset) {
        this.charset = charset;
    }
}
