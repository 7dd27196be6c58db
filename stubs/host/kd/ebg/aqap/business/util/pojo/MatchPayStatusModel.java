/* Stand-in for the host framework: bank results and the rule that matches them to payments. */
package kd.ebg.aqap.business.util.pojo;

import java.util.List;

import lombok.Data;

@Data
public class MatchPayStatusModel {
    private String matchRule;
    private List<BankResPaymentInfo> bankResPaymentInfoList;
}
