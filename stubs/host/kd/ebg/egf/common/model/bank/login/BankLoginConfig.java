/* Stand-in for the host framework: one front-config or login field with its default and rules. */
package kd.ebg.egf.common.model.bank.login;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import lombok.Data;

@Data
public class BankLoginConfig {
    private String key;
    private MultiLangEnumBridge name;
    private MultiLangEnumBridge desc;
    private String defaultValue;
    private boolean readOnly;
    private boolean encrypt;
    private boolean integer;
    private Integer maxValueNum;

    public BankLoginConfig set2Integer() {
        integer = true;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int max) {
        maxValueNum = max;
        return this;
    }
}
