/*
 * Immutable value object for one batch of log events, with its wall-clock and uptime timestamps,
 * client info and optional source id or name. equals, hashCode and toString cover the same fields
 * in the same order, with the quality-of-service tier fixed at DEFAULT.
 */
package unnamed;

import java.util.ArrayList;

public final class LogRequest extends BaseLogRequest {
    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientInfo clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    public final ArrayList logEvents;

    public LogRequest(long requestTimeMs, long requestUptimeMs, ClientInfo clientInfo, Integer logSource, String logSourceName, ArrayList logEvents) {
        QosTier qosTier = QosTier.DEFAULT;
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
    }

    @Override // unnamed.BaseLogRequest
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof BaseLogRequest) {
                LogRequest logRequest = (LogRequest) ((BaseLogRequest) obj);
                if (this.requestTimeMs == logRequest.requestTimeMs && this.requestUptimeMs == logRequest.requestUptimeMs && this.clientInfo.equals(logRequest.clientInfo)) {
                    Integer otherSource = logRequest.logSource;
                    Integer source = this.logSource;
                    if (source == null ? otherSource == null : source.equals(otherSource)) {
                        String otherName = logRequest.logSourceName;
                        String name = this.logSourceName;
                        if (name == null ? otherName == null : name.equals(otherName)) {
                            if (this.logEvents.equals(logRequest.logEvents)) {
                                QosTier qosTier = QosTier.DEFAULT;
                                if (qosTier.equals(qosTier)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override // unnamed.BaseLogRequest
    public final int hashCode() {
        long timeMs = this.requestTimeMs;
        long uptimeMs = this.requestUptimeMs;
        // Each long is folded to an int by XORing its high and low 32 bits; for example, a time of
        // (1L << 32) | 5 gives 5 ^ 1 = 4. Every field is then mixed in by multiplying by 1000003
        // and XORing, so equal requests get equal hashes.
        int hashCode = ((((((int) (timeMs ^ (timeMs >>> 32))) ^ 1000003) * 1000003) ^ ((int) ((uptimeMs >>> 32) ^ uptimeMs))) * 1000003 ^ this.clientInfo.hashCode()) * 1000003;
        Integer source = this.logSource;
        // A null source or name contributes 0, matching the null handling in equals.
        int hashCode2 = (hashCode ^ (source == null ? 0 : source.hashCode())) * 1000003;
        String name = this.logSourceName;
        return ((((hashCode2 ^ (name != null ? name.hashCode() : 0)) * 1000003) ^ this.logEvents.hashCode()) * 1000003) ^ QosTier.DEFAULT.hashCode();
    }

    public final String toString() {
        // The tier is printed as DEFAULT for every request.
        return "LogRequest{requestTimeMs=" + this.requestTimeMs + ", requestUptimeMs=" + this.requestUptimeMs + ", clientInfo=" + this.clientInfo + ", logSource=" + this.logSource + ", logSourceName=" + this.logSourceName + ", logEvents=" + this.logEvents + ", qosTier=" + QosTier.DEFAULT + "}";
    }
}
