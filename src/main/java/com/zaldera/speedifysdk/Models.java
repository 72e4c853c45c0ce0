/*
 * Plain data holders for the engine's reports: their public fields are filled in and the objects
 * are passed to the SdkInstance.Callbacks hooks. The enums are decoded by position, so the order
 * of their constants is the wire format, and reordering or inserting a constant changes every
 * mapping after it. Apart from DirectoryEntry, whose fields are final, the classes are mutable and
 * check nothing, so a field a report does not fill keeps its Java default, such as null, 0 or
 * false.
 */
package com.zaldera.speedifysdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.UsageData;

/**
 * The models WebsocketFG fills from the engine's reports and hands to the SdkInstance callbacks.
 * Data limits are the current program's UsageData (ResponseParser.parseDataUsage).
 */
public final class Models {
    private Models() {
    }

    /** An adapter's connection state, by the engine's code (its ordinal). */
    public enum ConnectionState {
        /**
         * Codes 0, 1 and 2 are DISCONNECTED, CONNECTING and CONNECTED, in that order.
         */
        DISCONNECTED, CONNECTING, CONNECTED
    }

    /** An adapter's type; the ordinal is ResponseParser.mapAdapterType's code, UNKNOWN when none is given. */
    public enum AdapterType {
        /**
         * e.g. code 3 is CELLULAR and code 9 is OTHER; a new type goes at the end so the existing
         * codes keep their meaning.
         */
        UNKNOWN, WIFI, ETHERNET, CELLULAR, VPN, LOOPBACK, BLUETOOTH, NETWORK_SHARE_CLIENT, NETWORK_SHARE_HOST, OTHER
    }

    public enum Priority {
        ALWAYS, SECONDARY, BACKUP, SPEEDTEST, NEVER
    }

    /** A result's code, by the engine's "type" (its ordinal); UNKNOWN for any other. */
    public enum ResultCode {
        /**
         * Type 0 is OK and type 1 is CREDENTIAL; every other value becomes UNKNOWN.
         */
        OK, CREDENTIAL, UNKNOWN
    }

    public enum TesterStatus {
        NOT_RUNNING, RUNNING, COMPLETE
    }

    public enum TesterStep {
        NOT_RUNNING, RTT, DOWNLOAD, UPLOAD
    }

    public static final class AccountInfo {
        public String email;
        public boolean isAutoAccount;
        public boolean isTeam;
        /**
         * Boxed Longs, so they stay null until a report fills them, and unboxing them without a
         * check throws NullPointerException.
         */
        public Long bytesAvail;
        public Long bytesUsed;
    }

    public static final class NetworkInfo {
        public String guid;
        public String ssid;
        public String bssid;
        public ConnectionState connectionState;
        public AdapterType adapterType;
        /**
         * null until filled in from the adapter's report.
         */
        public UsageData limits;
        public long rateLimit;
        public Priority priority;
    }

    public static final class SessionStats {
        public long bytesReceived;
        public long bytesSent;
        public long numFailovers;
        public long numSessions;
        public long retransBytes;
        public long totalConnectedMinutes;
        public int daysSinceFirst;
        public double bondedDownMbps;
        public double bondedUpMbps;
    }

    public static final class DirectoryEntry {
        public final String country;
        public final String city;
        public final int num;
        public final boolean isPrivate;

        /**
         * All four fields are final and set only here, so an entry cannot change once the
         * directory list is built.
         */
        public DirectoryEntry(String country, String city, int num, boolean isPrivate) {
            this.country = country;
            this.city = city;
            this.num = num;
            this.isPrivate = isPrivate;
        }
    }

    public static final class ConnectionStat {
        public long bytesInFlight;
        public long bytesInFlightLimit;
        public double lossReceive;
        public double lossSend;
        public long latencyMs;
        public long totalBps;
        public long sendBps;
        public long receiveBps;
        public double sendEstimateMbps;
        public double receiveEstimateMbps;
        public boolean connected;
        public boolean sleeping;
        public String guid;
        public String key;
        public String localIp;
        public String privateIp;
        public String protocol;
        public String remoteIp;
    }

    public static final class ConnectionStatsReport {
        public Date time;
        public ArrayList<ConnectionStat> connections;
    }

    public static final class TesterResults {
        /**
         * status starts at NOT_RUNNING and results at null, so an unfilled report reads as a
         * tester that never ran, with no list.
         */
        public TesterStatus status = TesterStatus.NOT_RUNNING;
        public List<TesterResult> results;
    }

    public static final class TesterResult {
        public String guid;
        /**
         * Stays NOT_RUNNING until a report names a step.
         */
        public TesterStep step = TesterStep.NOT_RUNNING;
        public double stepPercentage;
        public double rttMs;
        public double speedDownBps;
        public double speedUpBps;
    }

    public static final class PrivacySettings {
        public boolean crashReports;
        public List<String> dnsAddresses;
    }
}
