/* Stand-in for the host framework: what pretreatment tells the host about the chosen class. */
package kd.ebg.aqap.business.payment.atomic;

import lombok.Data;

@Data
public class BusiImplInfo {
    private String packageKey;
}
