/* Stand-in for the host framework: one business property of a bank. */
package kd.ebg.aqap.common.framework.properties;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PropertyConfigItem {
    private String key;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    private List<String> defaultValues;
    private boolean mustInput;
    private String currentValue;

    /** The value set, else the first default. */
    public String getCurrentValue() {
        return currentValue != null ? currentValue : defaultValues.get(0);
    }
}
