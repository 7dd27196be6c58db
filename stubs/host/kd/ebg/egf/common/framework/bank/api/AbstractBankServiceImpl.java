/* Stand-in for the host framework: the one exchange (pack, send, parse, paging) of every service. */
package kd.ebg.egf.common.framework.bank.api;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractBankServiceImpl<Q, R> implements IBankService {
    private String currentPage = "";
    private boolean lastPage = true;

    public abstract String pack(Q request);

    public abstract R parse(Q request, String rspStr);

    public boolean isSupportPage() {
        return false;
    }

    public ConnectionFactory getConnectionFactory() {
        return ConnectionFactory.getInstanceAutoInit();
    }

    /** Starts from an empty current page and, where paging is supported, goes on to the last page. */
    public R doBiz(Q request) {
        setCurrentPage("");
        R response;
        do {
            response = parse(request, getConnectionFactory().send(pack(request)));
        } while (isSupportPage() && !isLastPage());
        return response;
    }
}
