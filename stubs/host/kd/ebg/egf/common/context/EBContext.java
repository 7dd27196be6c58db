/* Stand-in for the host framework: the per-thread request context with the current login's settings. */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);

    private Object result;
    /** Front-config and login fields of the current login, by key. */
    private Map<String, String> bankParameters = new HashMap<>();

    public static EBContext getContext() {
        return CONTEXT.get();
    }
}
