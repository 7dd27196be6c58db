/* Stand-in for the host framework: the balance of an account. */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class BalanceInfo {
    private String accNo;
    private String currency;
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
}
