/* Stand-in for the host framework: the account a query is made for. */
package kd.ebg.aqap.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankAcnt {
    private String accNo;
    private String accName;
    private String bankName;
}
