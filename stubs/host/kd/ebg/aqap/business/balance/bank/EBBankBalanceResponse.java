/* Stand-in for the host framework: the balance a query found. */
package kd.ebg.aqap.business.balance.bank;

import kd.ebg.aqap.common.model.BalanceInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EBBankBalanceResponse {
    private BalanceInfo balance;
}
