/* Stand-in for the host framework: a text with its translation key and project. */
package kd.ebg.egf.common.framework.lang;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MultiLangEnumBridge {
    private String description;
    private String key;
    private String project;
}
