/*
 * Turns JSON responses, held as org.json objects, into model objects such as StreamingStats,
 * AccountingData, AdapterInfo, NetworkSettings, ServerInfo and FlagHolder, and maps wire codes and
 * strings to internal integers. Most parse methods create their result first and then read fields
 * with org.json's opt accessors, which return defaults for missing keys. Each read runs inside a
 * try block that logs any exception at debug level and returns whatever was filled in up to that
 * point. Group parsers delegate per element: parseConnectionStatsGroup calls parseConnectionStats,
 * parseHistoricConnectionGroup decodes fixed-width hex records through parseHistoricConnection,
 * parseAdapterInfo calls parseDataUsage, and parseNetworkSharingPeer calls
 * parseNetworkSharingConnection. The only state outside a single call is the static logger and the
 * EngineRegistry write made by parseTransportSettings.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so callers use it through static calls and
 * never need an instance of it.
 */
public abstract class ResponseParser {

	/**
	 * Shared by every catch block in this class, so a parse failure becomes a debug-level log
	 * entry with the exception attached and is never thrown to the caller.
	 */
	public static final ClassLogger log = new ClassLogger(ResponseParser.class);

	/**
	 * Returns a StreamingStats whose streams list gets one StreamInfo per element of "streams". If
	 * root is null, the first read throws and is caught, so the returned object has no streams
	 * list assigned by this method.
	 */
	public static final StreamingStats parseStreamingStats(JSONObject root) {

		StreamingStats result = new StreamingStats();
		try {
			// The bonding mode defaults to "STR" when absent. optString never yields null here, so
			// the check runs without throwing.
			validateBondingMode(root.optString("bonding_mode", "STR"));

			// The list is created only after the bonding-mode check. When that check or the first
			// read throws, streams is left as StreamingStats initialises it.
			result.streams = new ArrayList<>();

			final JSONArray streamArray = root.optJSONArray("streams");
			if (streamArray != null) {

				final int l = streamArray.length();
				for (int i = 0; i < l; i++) {
					StreamInfo stream = new StreamInfo();
					// optJSONObject returns null for an element that is not an object. The next
					// read then throws, and the outer catch ends the loop, so the list keeps the
					// streams parsed before that element and drops every later one.
					final JSONObject obj = streamArray.optJSONObject(i);

					stream.active = obj.optBoolean("active");
					stream.id = obj.optInt("id");
					stream.groupId = obj.optInt("group_id");
					stream.duration = obj.optInt("duration");
					stream.startTime = obj.optInt("start_time");

					// optDouble without a default gives NaN for a missing or non-numeric speed, so
					// a consumer cannot treat an absent speed as zero.
					stream.uploadSpeed = obj.optDouble("upload_speed");
					stream.downloadSpeed = obj.optDouble("download_speed");

					stream.averageUploadSpeed = obj.optDouble("average_upload_speed");
					stream.averageDownloadSpeed = obj.optDouble("average_download_speed");

					stream.redundantSaves = obj.optInt("redundant_saves");
					stream.speedSaves = obj.optInt("speed_saves");
					stream.failoverSaves = obj.optInt("failover_saves");

					String adapter = obj.optString("name");
					stream.name = adapter;
					int health = obj.optInt("health");
					String remoteIp = obj.optString("remoteIp");
					int remotePort = obj.optInt("remote_port");
					String proto = obj.optString("protocol");
					String hostname = obj.optString("hostname");
					boolean userPriority = obj.optBoolean("user_priority", false);
					stream.userPriority = userPriority;
					// Explicit defaults: a missing retransmit rate reads as 0.0 and a missing rtt
					// as -1.0, which keeps "not reported" apart from a real round-trip time.
					double retransmitRate = obj.optDouble("retransmit_rate", 0.0d);
					double RTT = obj.optDouble("rtt", -1.0d);

					result.streams.add(stream);
				}
			}
			// These flags sit on the root object, not on each stream. Each defaults to false when
			// absent.
			boolean badLoss = root.optBoolean("badLoss", false);
			boolean badLatency = root.optBoolean("badLatency", false);
			boolean badMemory = root.optBoolean("badMemory", false);
		} catch (Exception e) {
			log.debugWithException("failed to parse streaming stats", e);
		}
		return result;
	}

	/**
	 * The switch has no default and no side effect. Any non-null string passes. Because a Java
	 * string switch calls hashCode on the value, a null mode throws NullPointerException into the
	 * caller's catch.
	 */
	public static final void validateTransportMode(final String mode) {
		switch (mode) {
		case "tcp":
		case "udp":
		case "share":
		case "proxy":
		case "tcp-multi":
		case "https":
			break;
		}
	}

	/**
	 * Builds AccountingData from the account response. Email, data limit and period end date are
	 * always reset first, so a null root or an early failure still returns an empty email, a zero
	 * limit and a null end date instead of leftover values.
	 */
	public static final AccountingData parseAccountInfo(JSONObject root) {

		AccountingData result = new AccountingData(20);
		try {
			result.userEmail = "";
			result.dataLimit = 0;
			result.periodEndDate = null;
			// A null root skips every read and returns the defaults set just above. Most other
			// methods here handle null only through their catch.
			if (root != null) {
				result.userEmail = root.optString("email");
				boolean isAutoAccount = root.optBoolean("isAutoAccount");
				boolean isTeam = root.optBoolean("isTeam");
				// The data limit comes from "bytesAvail" as a long. It is 0 when the key is absent
				// or not numeric.
				result.dataLimit = root.optLong("bytesAvail");
				long bytesUsed = root.optLong("bytesUsed");
				int minutesAvail = root.optInt("minutesAvail");
				int minutesUsed = root.optInt("minutesUsed");
				int payTier = root.optInt("payTier");
				String accountAction = root.optString("account_action");

				// Every listed action only breaks and there is no default, so an unknown or empty
				// action is accepted the same way.
				switch (accountAction) {
				case "connect_internet":
				case "activate_or_purchase":
				case "activate":
				case "retry":
					break;
				}
				// Each date has its own try, so a malformed period end date is logged and leaves
				// periodEndDate null, while email and data limit are kept.
				try {
					final String endDateStr = root.optString("periodEndDate", "");
					// An empty or missing value skips parsing and leaves periodEndDate null.
					// Otherwise the text must match ISO-8601 with milliseconds and a zone
					// designator such as Z. A new SimpleDateFormat per call means no formatter
					// instance is shared between threads.
					if (endDateStr.length() != 0)
						result.periodEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(endDateStr);
				} catch (Exception e) {
					log.debugWithException("failed to parse period end date", e);
				}
				// Parsed on its own, like the period end date. A failure here is logged separately
				// and does not affect periodEndDate.
				try {
					final String subEndDateStr = root.optString("nextPeriodDate", "");
					if (subEndDateStr.length() != 0)
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(subEndDateStr);
				} catch (Exception e) {
					log.debugWithException("failed to parse subscription end date", e);
				}
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing accounting data", e);
		}
		return result;
	}

	/**
	 * Builds AdapterInfo from one adapter entry. Fields are set in order (guid, name, sharedName,
	 * connectionState, type, then isp and details), so an exception at any step leaves all later
	 * fields at their AdapterInfo defaults.
	 */
	public static final AdapterInfo parseAdapterInfo(JSONObject root) {

		AdapterInfo result = new AdapterInfo();
		try {
			result.guid = root.optString("guid");
			result.name = root.optString("name");
			result.sharedName = root.optString("sharedName");
			int connectionState = root.optInt("connectionState");
			// Uses the raw integer as an index into the array that Messages.valuesOf(3) returns. A
			// missing key gives index 0, and an index outside the array throws, which skips type,
			// isp and details.
			result.connectionState = Messages.valuesOf(3)[connectionState];
			boolean offline = root.optBoolean("offline", false);
			// A missing or JSON-null "type" passes null to mapAdapterType. Its string switch
			// throws NullPointerException, which the catch below handles, so type, isp and details
			// keep their defaults.
			result.type = mapAdapterType(root.isNull("type") ? null : root.optString("type"));
			String ssid = root.isNull("ssid") ? null : root.optString("ssid");
			final JSONObject limits = root.optJSONObject("limits");
			// The limits block goes through parseDataUsage, which catches its own failures, so bad
			// limit data cannot stop the adapter parse.
			if (limits != null) {
				parseDataUsage(limits);
			}
			final JSONObject rateLimit = root.optJSONObject("rateLimit");
			if (rateLimit != null) {
				long rateLimitUp = rateLimit.optLong("rateLimitUp");
				long downloadBps = rateLimit.optLong("downloadBps");
				long uploadBps = rateLimit.optLong("uploadBps");
			}

			int priority = root.optInt("priority");
			int workingPriority = root.optInt("workingPriority");

			// isp becomes null, not an empty string, when the key is absent or JSON null.
			result.isp = root.isNull("isp") ? null : root.optString("isp");

			if (!root.isNull("ispType"))
				root.optString("ispType");

			// details holds the raw "isp_stats" object, or null when that key is absent or not an
			// object.
			result.details = root.optJSONObject("isp_stats");

		} catch (Exception e) {
			log.debugWithException("failed to parse adapter data", e);
		}
		return result;
	}

	/**
	 * Copies monthly and daily usage counters from a limits object. Each optLong gives 0 for a
	 * missing or non-numeric key, so an absent limit reads as zero. A null argument throws on the
	 * first read and returns an empty UsageData.
	 */
	public static final UsageData parseDataUsage(final JSONObject limits) {
		UsageData result = new UsageData();
		try {
			result.monthlyUsed = limits.optLong("usage");
			result.monthlyLimit = limits.optLong("max");
			long resetDay = limits.optLong("resetDay");
			result.dailyUsed = limits.optLong("usageDaily");
			result.dailyLimit = limits.optLong("maxDaily");
			result.dailyPending = limits.optLong("boostDaily");
			long overlimitRate = limits.optLong("overlimitRate");
		} catch (Exception e) {
			log.debugWithException("failed parsing data usage information", e);
		}
		return result;
	}

	/**
	 * Like validateTransportMode: every listed mode and any other non-null string pass unchanged,
	 * and only a null value throws, from the string switch.
	 */
	public static final void validateBondingMode(final String mode) {
		switch (mode) {
		case "STR":
		case "VMM":
		case "RD":
		case "SP":
			break;
		}
	}

	/**
	 * Reads a flat connection statistics object. Absent numbers become 0 or NaN from the opt
	 * defaults, and a null root is caught and yields a fresh NetworkSettings(3).
	 */
	public static final NetworkSettings parseConnectionStats(JSONObject root) {

		NetworkSettings result = new NetworkSettings(3);

		try {
			long bInF = root.optLong("bInF");
			long bInFL = root.optLong("bInFL");
			boolean cnnct = root.optBoolean("cnnct");
			boolean zzz = root.optBoolean("zzz");
			String guid = root.optString("guid");
			String key = root.optString("key");
			String localIp = root.optString("localIp");
			double lsR = root.optDouble("lsR");
			double lsS = root.optDouble("lsS");
			long ltMs = root.optLong("ltMs");
			String privateIp = root.optString("privateIp");
			String proto = root.optString("protocol");
			// optString returns an empty string, never null, for a missing "protocol", so this
			// check does not throw for any value found in the object.
			validateTransportMode(proto);
			int numConns = root.optInt("numConns");
			String remoteIp = root.optString("remoteIp");
			long totBps = root.optLong("totBps");
			long sndBps = root.optLong("sndBps");
			long rcvBps = root.optLong("rcvBps");
			double sndEstMbps = root.optDouble("sndEstMbps");
			double rcvEstMbps = root.optDouble("rcvEstMbps");
			long sndBytes = root.optLong("sndBytes");
			long rcvBytes = root.optLong("rcvBytes");
			long jtMs = root.optLong("jtMs");
			double mos = root.optDouble("mos");
			boolean bondFilter = root.optBoolean("bondFilter");
			boolean slowConn = root.optBoolean("slowConn");
			boolean poorConn = root.optBoolean("poorConn");
		} catch (final Exception e) {
			log.debugWithException("failed parsing connection stats", e);
		}
		return result;
	}

	/**
	 * Parses a group of live connection entries. Nothing is read unless "connections" exists, is
	 * not JSON null and "time" is also present.
	 */
	public static final NetworkSettings parseConnectionStatsGroup(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(4);

		try {
			if (root.has("connections") && !root.isNull("connections")) {
				if (root.has("time")) {
					final long time = root.optLong("time");
					// time is taken as milliseconds since the epoch, because that is what the Date
					// constructor expects.
					Date timeDate = new Date(time);
					List<NetworkSettings> connectionStats = new ArrayList<>();

					final JSONArray connectionArray = root.optJSONArray("connections");
					if (connectionArray != null) {
						final int l = connectionArray.length();
						for (int i = 0; i < l; i++) {
							// A non-object element reaches parseConnectionStats as null. That
							// method catches its own NullPointerException and returns a
							// NetworkSettings, so one bad element does not stop the loop.
							connectionStats.add(ResponseParser.parseConnectionStats(connectionArray.optJSONObject(i)));
						}
					}

				}
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing connection stats group", e);
		}
		return result;
	}

	/**
	 * Reads the daemon logging settings from the nested "daemon" object. When it is absent, the
	 * level stays "info" and every size and count stays 0.
	 */
	public static final NetworkSettings parseDaemonLogSettings(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(5);
		try {

			String currentLogLevel = "info";
			long fileSize = 0;
			int filesPerDaemon = 0;
			long totalFiles = 0;

			final JSONObject daemonSetting = root.optJSONObject("daemon");
			if (daemonSetting != null) {
				// Read as an int and widened to long, so a file_size above Integer.MAX_VALUE or a
				// non-numeric value comes back as 0 rather than as its real value.
				fileSize = daemonSetting.optInt("file_size", 0);
				filesPerDaemon = daemonSetting.optInt("files_per_daemon", 0);
				totalFiles = daemonSetting.optInt("total_files", 0);
				currentLogLevel = daemonSetting.optString("log_level", "info");
				// Every case falls through to default with no statement, so any log level string
				// is accepted unchanged.
				switch (currentLogLevel) {
				case "verbose":
				case "info":
				case "warn":
				case "error":
				default:
				}
			}

		} catch (Exception e) {
			log.debugWithException("failed to parse daemon log settings", e);
		}
		return result;
	}

	/**
	 * Reads a disconnect event. A missing reason becomes "UNKNOWN", and the switch accepts every
	 * string without effect, including values outside the list.
	 */
	public static final NetworkSettings parseDisconnectEvent(final JSONObject root) {

		NetworkSettings disconnectEvent = new NetworkSettings(7);
		try {
			final String disconnectReason = root.optString("disconnectReason", "UNKNOWN");
			switch (disconnectReason) {
			case "SLEEP":
			case "UPDATE":
			case "REBOOT":
			case "NONE":
			case "SETTINGCHANGERECONNECT":
			case "DNSTIMEOUT":
			case "STARTTIMEOUT":
			case "TUNNELTIMEOUT":
			case "INACTIVETIMEOUT":
			case "TUNUNAVAILABLE":
			case "CRASH":
			case "CONNECTIVITY":
			case "SAFENETWORK":
			case "UNKNOWN":
			case "OVERQUOTA":
			case "USERINITIATED":
			case "TORRENT":
			case "AIRPLANE":
			case "INTERRUPTED":
			default:
			}

			final long sessionLength = root.optLong("sessionLength", 0);
			final long sessionEnd = root.optLong("sessionEnd", 0);
			// sessionEnd is in seconds and is scaled to milliseconds for Date. For example, 1500
			// becomes 1,500,000 ms after the epoch. A missing value gives the epoch itself.
			final Date sessionEndTs = new Date(sessionEnd * 1000l);
			// The extended reason is read only when the key is present and not JSON null, so a
			// null value is never turned into text.
			if (root.has("extendedDisconnectReason") && !root.isNull("extendedDisconnectReason")) {
				final String extDisconnectReason = root.optString("extendedDisconnectReason");
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse disconnect event", e);
		}
		return disconnectEvent;
	}

	/**
	 * Builds DSCP settings with a queue list and a monitoring-tag list.
	 */
	public static final DscpSettings parseDscpSettings(final JSONObject root) {
		final DscpSettings result = new DscpSettings(21, false);
		final List<NetworkSettings> dscpMappings = new ArrayList<>();
		// Both lists are attached to the result before the try, so callers always get non-null
		// lists, possibly empty or partly filled if a later step throws.
		result.queues = dscpMappings;
		final List<Integer> monitoringTags = new ArrayList<>();
		result.monitoringTags = monitoringTags;
		try {
			// A null root is handled here, not through an exception, and yields both lists empty.
			final JSONArray dscpMappingArray = root != null ? root.optJSONArray("queues") : null;
			if (dscpMappingArray != null) {
				final int l = dscpMappingArray.length();
				for (int i = 0; i < l; i++) {
					final JSONObject mapping = dscpMappingArray.optJSONObject(i);

					// Entries that are not objects are skipped rather than throwing, so the queue
					// list can be shorter than the JSON array.
					if (mapping != null) {
						final NetworkSettings s = new NetworkSettings(8);
						int value = mapping.optInt("value");
						String priority = mapping.optString("priority");
						// Only the exact strings "on" and "off" are distinguished. Anything else,
						// including an empty string from a missing key, matches neither branch.
						if (ObjectsUtil.equal(priority, "on")) {
						} else if (ObjectsUtil.equal(priority, "off")) {
						}
						String replication = mapping.optString("replication");
						if (ObjectsUtil.equal(replication, "on")) {
						} else if (ObjectsUtil.equal(replication, "off")) {
						}
						int retransmissionAttempts = mapping.optInt("retransmission_attempts");
						dscpMappings.add(s);
					}
				}
			}
			final JSONArray monitoringTagArray = root != null ? root.optJSONArray("monitoring_tags") : null;
			if (monitoringTagArray != null) {
				final int l = monitoringTagArray.length();
				for (int i = 0; i < l; i++) {
					// A non-numeric tag is stored as 0 because optInt falls back to its default,
					// so the tag list always has one entry per array element.
					monitoringTags.add(monitoringTagArray.optInt(i));
				}
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing dscp settings", e);
		}
		return result;
	}

	/**
	 * Maps a wire priority to an internal one: 1 to 8 shift up by one, 10 to 13 map to themselves,
	 * and everything else becomes 1. For example, 4 gives 5, 8 gives 9 and 9 gives 1.
	 */
	public static final int mapPriority(int priority) {
		switch (priority) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 9;
		case 10:
			return 10;
		case 11:
			return 11;
		case 12:
			return 12;
		case 13:
			return 13;
		// 0, 9, negatives and anything above 13 all land here. The default label placed before
		// case 0 makes them share the same return.
		default:
		case 0:
			return 1;
		}
	}

	/**
	 * Collects firewall mode, domains, IPv4 and IPv6 entries and port rules into local lists. The
	 * mode switch accepts every string.
	 */
	public static final NetworkSettings parseFirewallSettings(JSONObject root) {

		final NetworkSettings result = new NetworkSettings(9);
		try {
			final String matchMode = root.optString("mode");
			switch (matchMode) {
			case "allowlist":
			case "denylist":
				break;
			}
			final List<String> domains = new ArrayList<>();
			final JSONArray domainArray = root.optJSONArray("domains");
			if (domainArray != null) {
				final int l = domainArray.length();
				for (int i = 0; i < l; i++) {
					domains.add(domainArray.optString(i));
				}
			}

			final List<String> ipv4 = new ArrayList<>();
			final JSONArray ipv4array = root.optJSONArray("ipv4");
			if (ipv4array != null) {
				final int l = ipv4array.length();
				for (int i = 0; i < l; i++) {
					ipv4.add(ipv4array.optString(i));
				}
			}

			final List<String> ipv6 = new ArrayList<>();
			final JSONArray ipv6array = root.optJSONArray("ipv6");
			if (ipv6array != null) {
				final int l = ipv6array.length();
				for (int i = 0; i < l; i++) {
					ipv6.add(ipv6array.optString(i));
				}
			}

			final List<PortRule> ports = new ArrayList<>();
			// The port list has its own try, so a failure while reading ports is logged as a
			// firewall-ports failure instead of the general firewall message.
			try {
				final JSONArray portArray = root.optJSONArray("ports");
				if (portArray != null) {

					final int l = portArray.length();
					for (int i = 0; i < l; i++) {
						final JSONObject portObj = portArray.optJSONObject(i);
						// Non-object port entries are skipped, so they do not raise an exception.
						if (portObj != null) {
							final PortRule portRule = new PortRule();
							int port = portObj.optInt("port");
							int portRangeEnd = portObj.optInt("portRangeEnd", 0);
							String proto = portObj.optString("proto");
							if ("tcp".equals(proto)) {
							} else if ("udp".equals(proto)) {
							}
							ports.add(portRule);
						}
					}
				}
			} catch (Exception e) {
				log.debugWithException("failed to parse firewall ports", e);
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse firewall settings", e);
		}
		return result;
	}

	/**
	 * Decodes one fixed-width historic connection record of 58 characters: two flags, then hex
	 * fields of 16, 8, 8, 4, 2, 2 and 16 digits at offsets 2, 18, 26, 34, 38, 40 and 42. A shorter
	 * string throws StringIndexOutOfBoundsException, which the catch handles.
	 */
	public static final NetworkSettings parseHistoricConnection(final String proto, final String data) {

		NetworkSettings result = new NetworkSettings(3);
		try {
			validateTransportMode(proto);
			// fixed-width record: two flag characters followed by hex fields
			boolean cnnct = data.substring(0, 1).equals("1");
			// A flag is true only when its character is exactly "1". Any other character,
			// including "0", gives false.
			boolean poorConn = data.substring(1, 2).equals("1");
			RadixValidator.check(16);
			// Long.parseLong accepts only signed values, so 16 hex digits above 7FFFFFFFFFFFFFFF
			// throw NumberFormatException and abandon the rest of the record.
			long guid = Long.parseLong(data.substring(2, 18), 16);
			RadixValidator.check(16);
			// Eight hex digits are parsed as a long and then cast to int, keeping the low 32 bits.
			// For example, "FFFFFFFF" is 4294967295 as a long and becomes -1 as an int.
			int remoteip = (int) Long.parseLong(data.substring(18, 26), 16);
			RadixValidator.check(16);
			int port = (int) Long.parseLong(data.substring(26, 34), 16);
			RadixValidator.check(16);
			// Only four hex digits, so startTime ranges from 0 to 65535. A two-digit field such as
			// bInFL ranges from 0 to 255.
			int startTime = (int) Long.parseLong(data.substring(34, 38), 16);
			RadixValidator.check(16);
			int bInFL = (int) Long.parseLong(data.substring(38, 40), 16);
			RadixValidator.check(16);
			int slow = (int) Long.parseLong(data.substring(40, 42), 16);
			RadixValidator.check(16);
			// Same signed-range limit as guid: the 16 hex digits must not exceed 7FFFFFFFFFFFFFFF.
			long localIP = Long.parseLong(data.substring(42, 58), 16);

		} catch (final Exception e) {
			// Any parse error is logged and the NetworkSettings(3) created at the start is
			// returned, so group parsing continues with the next record.
			log.debugWithException("failed parsing historic connection stats", e);
		}
		return result;
	}

	/**
	 * Walks historic connections, where "connections" is an object of objects that map each
	 * protocol name to an encoded record string.
	 */
	public static final NetworkSettings parseHistoricConnectionGroup(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(4);
		try {
			if (root.has("connections") && !root.isNull("connections")) {
				if (root.has("time")) {
					final long time = root.optLong("time");
					final Date timeDate = new Date(time);
					final List<NetworkSettings> connectionStats = new ArrayList<>();

					// optJSONObject gives null when "connections" is an array (the form used by
					// the live group), so such input adds nothing.
					final JSONObject connectionArray = root.optJSONObject("connections");

					if (connectionArray != null) {
						final Iterator<String> iter = connectionArray.keys();
						while (iter.hasNext()) {
							// The cast throws ClassCastException when a value is not an object.
							// The outer catch then stops the walk for all remaining keys.
							final JSONObject data = (JSONObject) connectionArray.get(iter.next());

							final Iterator<String> protoIter = data.keys();
							while (protoIter.hasNext()) {
								final String proto = protoIter.next();
								// The record must be a JSON string. Numbers or nested objects fail
								// the cast and end the walk the same way.
								final String dataStream = (String) data.get(proto);
								connectionStats.add(ResponseParser.parseHistoricConnection(proto, dataStream));
							}
						}
					}

				}
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing historic connection stats group", e);
		}
		return result;
	}

	/**
	 * Builds LocalProxySettings from the proxy response, including per-entry domain watchlists.
	 */
	public static final LocalProxySettings parseProxySettings(final JSONObject root) {
		final LocalProxySettings result = new LocalProxySettings();
		try {
			final boolean enabled = root.optBoolean("enabled");
			final boolean watchdogEnabled = root.optBoolean("watchlist_enabled");
			final String matchMode = root.optString("matchMode");

			// Only "allowlist" (1) and "denylist" (2) set matchMode. Any other value leaves it at
			// the LocalProxySettings default.
			if ("allowlist".equals(matchMode)) {
				result.matchMode = 1;
			} else if ("denylist".equals(matchMode)) {
				result.matchMode = 2;
			}

			final List<String> domains = new ArrayList<>();
			final JSONArray domainArray = root.optJSONArray("domains");
			if (domainArray != null) {
				final int l = domainArray.length();
				for (int i = 0; i < l; i++) {
					domains.add(domainArray.optString(i));
				}
			}

			final List<String> ipv4 = new ArrayList<>();
			final JSONArray ipv4array = root.optJSONArray("ipv4");
			if (ipv4array != null) {
				final int l = ipv4array.length();
				for (int i = 0; i < l; i++) {
					ipv4.add(ipv4array.optString(i));
				}
			}

			final List<String> ipv6 = new ArrayList<>();
			final JSONArray ipv6array = root.optJSONArray("ipv6");
			if (ipv6array != null) {
				final int l = ipv6array.length();
				for (int i = 0; i < l; i++) {
					ipv6.add(ipv6array.optString(i));
				}
			}

			// Proxy ports are read in their own try, so a bad port entry does not stop
			// applications and watchlist parsing below.
			final List<PortRule> ports = new ArrayList<>();
			try {
				final JSONArray portArray = root.optJSONArray("ports");
				if (portArray != null) {

					final int l = portArray.length();
					for (int i = 0; i < l; i++) {
						final JSONObject portObj = portArray.optJSONObject(i);
						if (portObj != null) {
							final PortRule portRule = new PortRule();
							int port = portObj.optInt("port");
							int portRangeEnd = portObj.optInt("portRangeEnd", 0);
							String proto = portObj.optString("proto");
							if ("tcp".equals(proto)) {
							} else if ("udp".equals(proto)) {
							}
							ports.add(portRule);
						}
					}
				}
			} catch (Exception e) {
				log.debugWithException("failed to parse proxy ports", e);
			}

			final List<String> applications = new ArrayList<>();
			// The list is attached before it is filled, so entries added before a later exception
			// stay visible on the result.
			result.applications = applications;
			final JSONArray applicationArray = root.optJSONArray("applications");
			if (applicationArray != null) {
				final int l = applicationArray.length();
				for (int i = 0; i < l; i++) {
					applications.add(applicationArray.optString(i));
				}
			}

			final List<DomainWatchlistEntry> domainWatchlist = new ArrayList<>();
			// Attached early for the same reason. A watchlist entry is added only after all of its
			// lists have been read.
			result.domainWatchlist = domainWatchlist;
			final JSONArray domainWatchlistArray = root.optJSONArray("domain_watchlist");
			if (domainWatchlistArray != null) {
				final int l = domainWatchlistArray.length();
				for (int i = 0; i < l; i++) {
					final JSONObject watchlistItem = domainWatchlistArray.optJSONObject(i);

					// A non-object watchlist element is null here. The first read on it throws
					// into the outer catch, which keeps earlier entries and drops the rest.
					final DomainWatchlistEntry api = new DomainWatchlistEntry();
					final String title = watchlistItem.optString("title", "");
					final boolean watchEnabled = watchlistItem.optBoolean("enabled", false);
					api.enabled = watchEnabled;

					final List<String> watchedDomains = new ArrayList<>();
					final JSONArray watchedDomainArray = watchlistItem.optJSONArray("watchedDomains");
					if (watchedDomainArray != null) {
						final int l2 = watchedDomainArray.length();
						for (int i2 = 0; i2 < l2; i2++) {
							final String domain = watchedDomainArray.optString(i2);
							watchedDomains.add(domain);
						}
					}

					final List<String> proxiedDomains = new ArrayList<>();
					final JSONArray proxiedDomainArray = watchlistItem.optJSONArray("proxiedDomains");
					if (proxiedDomainArray != null) {
						final int l2 = proxiedDomainArray.length();
						for (int i2 = 0; i2 < l2; i2++) {
							final String domain = proxiedDomainArray.optString(i2);
							proxiedDomains.add(domain);
						}
					}

					final List<String> proxiedApplications = new ArrayList<>();
					// proxiedApplications is attached to the entry before it is filled, so the
					// entry's list and this local list are the same object.
					api.proxiedApplications = proxiedApplications;
					final JSONArray proxiedApplicationArray = watchlistItem.optJSONArray("proxiedApplications");
					if (proxiedApplicationArray != null) {
						final int l2 = proxiedApplicationArray.length();
						for (int i2 = 0; i2 < l2; i2++) {
							final String proxiedApp = proxiedApplicationArray.optString(i2);
							proxiedApplications.add(proxiedApp);
						}
					}
					domainWatchlist.add(api);
				}
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse local proxy settings", e);
		}
		return result;
	}

	/**
	 * Builds a NetworkPeer from one sharing direction (client or host), translating the peer and
	 * tunnel status codes.
	 */
	public static final NetworkPeer parseNetworkSharingConnection(final JSONObject root) {

		NetworkPeer result = new NetworkPeer();
		try {
			final boolean allow = root.optBoolean("allow");

			int peerStatus = root.optInt("peerStatus");

			// peerStatus 1 maps to 2, 2 maps to 3, and every other value, including a missing key
			// (0), maps to 1.
			switch (peerStatus) {
			case 1:
				result.peerStatus = 2;
				break;
			case 2:
				result.peerStatus = 3;
				break;
			default:
				result.peerStatus = 1;
				break;
			}

			int tunnelStatus = root.optInt("tunnelStatus");
			// See mapTunnelStatus: for example, 9 gives 10, and 0 or 10 give 1.
			result.tunnelStatus = mapTunnelStatus(tunnelStatus);

			final JSONObject usageObj = root.optJSONObject("usage");
			if (usageObj != null) {
				// Usage counters have their own try, so a usage problem is logged without losing
				// the statuses already set.
				try {
					final long today = usageObj.optLong("today");
					final long week = usageObj.optLong("week");
					final long month = usageObj.optLong("month");
					final long total = usageObj.optLong("total");

				} catch (Exception e) {
					log.debugWithException("failed parsing networksharing usage", e);
				}
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing networksharing connection", e);
		}
		return result;
	}

	/**
	 * Builds a peer result. The client-side connection is parsed through
	 * parseNetworkSharingConnection and stored in clientConnection.
	 */
	public static final ResultCallback parseNetworkSharingPeer(final JSONObject root) {

		final ResultCallback result = new ResultCallback(9);
		try {
			final String uuid = root.optString("uuid");
			final String displayName = root.optString("display_name");
			final boolean autoReconnect = root.optBoolean("auto_reconnect");
			final boolean usesAuth = root.optBoolean("have_auth_token");
			final boolean asHost = root.optBoolean("supports_host");

			final JSONObject asClientObj = root.optJSONObject("peer_as_client");
			if (asClientObj != null) {
				// parseNetworkSharingConnection catches its own failures and always returns a
				// NetworkPeer, so clientConnection is non-null whenever "peer_as_client" is an
				// object.
				result.clientConnection = ResponseParser.parseNetworkSharingConnection(asClientObj);
			}
			final JSONObject asHostObj = root.optJSONObject("peer_as_host");
			if (asHostObj != null) {
				ResponseParser.parseNetworkSharingConnection(asHostObj);
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing networksharing peer", e);
		}
		return result;
	}

	/**
	 * Reads the network-sharing settings. Both behaviour switches fall through to an empty
	 * default, so any string, including an empty one, is accepted.
	 */
	public static final NetworkSettings parseNetworkSharingSettings(final JSONObject root) {

		final NetworkSettings result = new NetworkSettings(11);
		try {
			final boolean clientEnabled = root.optBoolean("client_enabled");
			final boolean hostEnabled = root.optBoolean("host_enabled");
			final long hostTunnelRateLimit = root.optLong("host_tunnel_rate_limit");
			final String connectCode = root.optString("host_connect_code");
			final String displayName = root.optString("display_name");
			final String app_name = root.optString("app_name");
			final String pairRequestBehavior = root.optString("pair_request_behavior");

			switch (pairRequestBehavior) {
			case "accept":
			case "reject":
			default:
			}

			final String autoPairBehavior = root.optString("auto_pair_behavior");

			switch (autoPairBehavior) {
			case "auto_user":
			case "auto_user_team":
			default:
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing networksharing settings", e);
		}
		return result;
	}

	/**
	 * Shifts tunnel codes 1 to 9 up by one. Everything else, such as 0, 10 or a negative value,
	 * becomes 1.
	 */
	public static final int mapTunnelStatus(int tunnelStatus) {
		switch (tunnelStatus) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 9;
		case 9:
			return 10;
		default:
			return 1;
		}
	}

	/**
	 * Maps an adapter type name to an integer code. Matching is exact and case-sensitive, so
	 * "wi-fi" gets 9. A null type throws NullPointerException from the string switch.
	 */
	public static final int mapAdapterType(final String type) {
		switch (type) {
		case "Wi-Fi":
			return 1;
		case "Ethernet":
			return 2;
		case "Cellular":
			return 3;
		case "VPN":
			return 4;
		case "Loopback":
			return 5;
		case "Bluetooth":
			return 6;
		// The two NetworkShare names are listed host first, but the host gets 8 and the client
		// gets 7.
		case "NetworkShare Host":
			return 8;
		case "NetworkShare Client":
			return 7;
		// Every unrecognised name, including an empty string, maps to 9.
		default:
			return 9;
		}
	}

	/**
	 * Fills a FlagHolder with the kill-switch and IP-leak flags. If root is null, the exception is
	 * caught and the flags stay at their FlagHolder defaults.
	 */
	public static final FlagHolder parsePrivacySettings(final JSONObject root) {
		FlagHolder result = new FlagHolder();
		try {

			final List<String> dnsServers = new ArrayList<>();
			final JSONArray dnsServerArray = root.optJSONArray("dns_addresses");
			if (dnsServerArray != null) {
				final int l = dnsServerArray.length();
				for (int i = 0; i < l; i++) {
					dnsServers.add(dnsServerArray.optString(i));
				}
			}

			// first holds "killswitch" and second holds "ipleak". Each is false when the key is
			// absent or not a boolean.
			result.first = root.optBoolean("killswitch");
			result.second = root.optBoolean("ipleak");
			boolean doNotStoreCredentials = root.optBoolean("do_not_store_credentials");
			boolean requestDisableDoh = root.optBoolean("request_disable_doh");
			boolean advancedIspStats = root.optBoolean("advanced_isp_stats");

			boolean appAnalytics = root.optBoolean("app_analytics");
			// Unlike the other flags, this one defaults to true when the key is absent.
			boolean redisAvailable = root.optBoolean("residential_proxy_enabled", true);
		} catch (Exception e) {
			log.debugWithException("failed parsing privacy settings", e);
		}
		return result;
	}

	/**
	 * Builds a ServerInfo from one server entry. Unlike the other parsers, it returns null when
	 * obj is null or when anything throws before the ServerInfo is constructed.
	 */
	public static final ServerInfo parseServerInformation(final JSONObject obj) {

		ServerInfo result = null;
		try {
			if (obj != null) {

				String country = obj.optString("country");
				// notPrivate, notPremium, noTorrent and noResidentialProxy are true when their field is absent or
				// exactly "no".
				boolean notPrivate = "no".equals(obj.optString("private", "no"));
				boolean notPremium = "no".equals(obj.optString("premium", "no"));
				boolean selfHosted = false;
				// selfHosted is true for any present value other than "no", for example "yes" or
				// an empty string.
				if (!"no".equals(obj.optString("selfHosted", "no")))
					selfHosted = true;
				String customName = obj.optString("displayName", "");
				// private servers carry a "private" prefix on their country code
				if (!notPrivate && country.startsWith("private"))
					country = country.substring(7);

				boolean noTorrent = "no".equals(obj.optString("torrent", "no"));
				boolean noResidentialProxy = "no".equals(obj.optString("residentialProxy", "no"));
				// A missing or JSON-null city becomes an empty string instead of null.
				String city = obj.isNull("city") ? "" : obj.optString("city");
				int num = obj.optInt("num");
				String dc = obj.optString("dc");
				final List<String> publicIp = new ArrayList<>();
				final JSONArray publicIpArray = obj.optJSONArray("publicIP");
				if (publicIpArray != null) {
					final int l = publicIpArray.length();
					for (int i = 0; i < l; i++) {
						publicIp.add(publicIpArray.optString(i));
					}
				}
				// The last argument is the negation of notPrivate.
				result = new ServerInfo(country, city, num, !notPrivate);
				// These two assignments run after construction. The only way to get a null result
				// is a failure before the constructor call.
				result.selfHosted = selfHosted;
				result.displayName = customName;
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse server information", e);
		}
		return result;
	}

	/**
	 * Reads the server-selection setting. Every branch returns the same NetworkSettings(12), so
	 * the result does not depend on which method was chosen.
	 */
	public static final NetworkSettings parseServerSettings(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(12);
		try {
			// A missing method defaults to "user", which returns at once.
			String connect_to_best_method = root.optString("connect_to_best_method", "user");
			if (connect_to_best_method != null) {
				switch (connect_to_best_method) {
				case "user":
					// Each recognised method returns immediately. Unknown values fall to the empty
					// default and reach the final return.
					return result;
				case "proxy":
					return result;
				case "p2p":
					return result;
				case "exact":
				case "country":
					String country = root.optString("connect_country");
					// "country|city|number"
					String[] split = Pattern.compile("\\|").split(country);
					// String.split drops trailing empty parts, so "AB||" yields only ["AB"] and
					// city and number are not read. "AB|Town|3" yields three parts.
					if (split.length >= 1) {
						String countryCode = split[0];
					}
					if (split.length >= 2) {
						String city = split[1];
					}
					if (split.length >= 3) {
						// A non-numeric third part throws NumberFormatException. It is caught
						// below, and the same result is returned anyway.
						Integer.parseInt(split[2]);
					}
					return result;
				case "userprivate":
				case "userpublic":
					return result;
				default:
				}
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse server settings", e);
		}
		return result;
	}

	/**
	 * Reads the session statistics. The nested "tun", "packet_handler", "cp_benefit" and
	 * "streaming" objects are each optional and are skipped when absent or not objects.
	 */
	public static final NetworkSettings parseSessionStats(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(14);
		try {
			final long sessionStartTime = root.optLong("session_start_time");
			final long bytesReceived = root.optLong("bytes_recv");
			final long bytesSent = root.optLong("bytes_sent");
			final long encryptedBytesReceived = root.optLong("encrypted_bytes_recv");
			final long encryptedBytesSent = root.optLong("encrypted_bytes_sent");
			final double maxDownloadMbps = root.optDouble("max_download_mbps");
			final double maxUploadMbps = root.optDouble("max_upload_mbps");
			final int daysSinceFirst = root.optInt("days_since_first");
			final long numFailovers = root.optLong("num_failovers");
			final long numSessions = root.optLong("num_sessions");
			final long retransmittedBytes = root.optLong("retrans_bytes");
			final long totalConnectedMinutes = root.optLong("total_connected_minutes");

			final JSONObject tunObj = root.optJSONObject("tun");
			if (tunObj != null) {
				long packetsIn = tunObj.optLong("packets_in");
				long packetsOut = tunObj.optLong("packets_out");
				long bytesIn = tunObj.optLong("bytes_in");
				long bytesOut = tunObj.optLong("bytes_out");
				long bufferWaits = tunObj.optLong("buffer_waits");
				long packetWaits = tunObj.optLong("packet_waits");
				long readQueue = tunObj.optLong("read_queue");
				long droppedIncoming = tunObj.optLong("dropped_incoming");
			}
			final JSONObject packetHandlerObj = root.optJSONObject("packet_handler");
			if (packetHandlerObj != null) {
				long packetsIn = packetHandlerObj.optLong("packets_in");
				long packetsOut = packetHandlerObj.optLong("packets_out");
				long bytesIn = packetHandlerObj.optLong("bytes_in");
				long bytesOut = packetHandlerObj.optLong("bytes_out");
				long retries = packetHandlerObj.optLong("retries");
			}
			final JSONObject cpObj = root.optJSONObject("cp_benefit");
			if (cpObj != null) {
				long cpDetect = cpObj.optLong("cp_detect");
				long cpSuccess = cpObj.optLong("cp_success");
			}
			final JSONObject streamingObj = root.optJSONObject("streaming");
			if (streamingObj != null) {
				int totalFailoverSaves = streamingObj.optInt("total_failover_saves");
				int totalSpeedSaves = streamingObj.optInt("total_speed_saves");
				int totalRedundantSaves = streamingObj.optInt("total_redundant_saves");
				int totalStreams = streamingObj.optInt("total_streams");
				int uniqueSaves = streamingObj.optInt("unique_saves");
			}
		} catch (Exception e) {
			log.debugWithException("failed parsing session stats object", e);
		}
		return result;
	}

	/**
	 * Reads the transport settings into a FlagHolder and writes startup_connect into
	 * EngineRegistry. first and second are set at separate points, so a failure between them
	 * leaves only first set.
	 */
	public static final FlagHolder parseTransportSettings(final JSONObject root) {
		FlagHolder result = new FlagHolder();
		try {

			// The bonding algorithm defaults to "STR". Like the other string checks here, only
			// null could throw.
			final String bondingMode = root.optString("algorithm", "STR");
			validateBondingMode(bondingMode);

			final boolean encryptionEnabled = root.optBoolean("encrypted", true);
			final boolean perConnectionEncryptionEnabled = root.optBoolean("perconn_encryption");
			// The per-connection map is built only when "perconn_encryption" is true. Otherwise it
			// stays null and the settings object is not read.
			Map<String, Boolean> perConnectionEncryption = perConnectionEncryptionEnabled ? new HashMap<>() : null;
			if (perConnectionEncryption != null) {
				final JSONObject perConnEncObject = root.optJSONObject("perconn_encryption_settings");
				if (perConnEncObject != null) {
					final Iterator<String> iter = perConnEncObject.keys();
					while (iter.hasNext()) {
						final String key = iter.next();
						perConnectionEncryption.put(key, perConnEncObject.optBoolean(key));
					}
				}
			}
			// Each key maps to its boolean value, and a value that is not a boolean reads as
			// false.
			final JSONObject dscpExpose = root.optJSONObject("perconn_dscp_expose");
			if (dscpExpose != null) {
				final Map<String, Boolean> exposeSettings = new HashMap<>();
				final Iterator<String> iter = dscpExpose.keys();
				while (iter.hasNext()) {
					final String key = iter.next();
					exposeSettings.put(key, dscpExpose.optBoolean(key));
				}
			}

			final boolean excludePrivateIP = root.optBoolean("exclude_private_ip");
			// first comes from "enable_default_route" and is set before the CIDR parsing that can
			// abort the method.
			result.first = root.optBoolean("enable_default_route");
			// Every range goes through CidrParser.parse. An empty or absent array adds no ranges.
			final JSONArray excludeIpRangesArray = root.optJSONArray("custom_exclude_ip_ranges");
			if (excludeIpRangesArray != null) {
				final List<Object> customCidrRanges = new ArrayList<>();
				final int l = excludeIpRangesArray.length();
				for (int i = 0; i < l; i++) {
					final String excludeRange = excludeIpRangesArray.optString(i);
					// If CidrParser.parse throws, the outer catch skips everything after this
					// point. That includes result.second and the startup_connect write, while
					// result.first is already set.
					customCidrRanges.add(CidrParser.parse(excludeRange));
				}
			}

			final boolean jumbo = root.optBoolean("jumbo_packets");
			final double secondarySpeedActivation = root.optDouble("connection_secondary_speed_activation");
			final double priorityOverFlowThreshold = root.optDouble("connection_priority_overflow_treshold");
			final String transportMode = root.optString("transport_mode");
			validateTransportMode(transportMode);

			final String tcpCca = root.optString("tcp_cca");
			TransportMethod method = null;
			// Chooses the first TransportMethod whose ccaName equals "tcp_cca" exactly. With no
			// match, or an empty value, method stays null.
			for (final TransportMethod candidate : TransportMethod.entries) {
				if (candidate.ccaName.equals(tcpCca)) {
					method = candidate;
					break;
				}
			}

			final boolean encryptAll = root.optBoolean("allow_chacha_encryption");
			// second comes from "disconnect_on_exit". It is set only when the CIDR and
			// transport-mode steps before it succeeded.
			result.second = root.optBoolean("disconnect_on_exit");

			final boolean enablePrioritizing = root.optBoolean("enable_automatic_priority");

			final List<PortRule> ports = new ArrayList<>();
			// Forward ports have their own try, so a bad entry ends only this loop and parsing
			// continues with the downstream subnets.
			try {
				final JSONArray portArray = root.optJSONArray("forward_ports");
				if (portArray != null) {

					final int l = portArray.length();
					for (int i = 0; i < l; i++) {
						final JSONObject portObj = portArray.optJSONObject(i);
						// Unlike the other port loops, a non-object entry is not skipped here. It
						// throws on the next read, and the inner catch drops that entry and every
						// entry after it.
						final PortRule portRule = new PortRule();
						int port = portObj.optInt("port");
						int portRangeEnd = portObj.optInt("portRangeEnd", 0);
						String proto = portObj.optString("proto");
						if ("tcp".equals(proto)) {
						} else if ("udp".equals(proto)) {
						}
						ports.add(portRule);
					}
				}
			} catch (Exception e) {
				log.debugWithException("failed to parse forward ports", e);
			}

			final List<DownstreamSubnet> downstreamSubnets = new ArrayList<>();
			try {
				// Each subnet needs an object with "address" and "prefix_length". A non-object
				// entry throws, and its own catch ends the subnet loop.
				final JSONArray networkArray = root.optJSONArray("downstream_subnets");
				if (networkArray != null) {
					final int l = networkArray.length();
					for (int i = 0; i < l; i++) {
						final JSONObject obj = networkArray.optJSONObject(i);
						final String addr = obj.optString("address");
						final int prefix = obj.optInt("prefix_length");
						downstreamSubnets.add(new DownstreamSubnet(addr, prefix, 0));
					}
				}
			} catch (Exception e) {
				log.debugWithException("failed to parse downstream subnets", e);
			}

			final boolean startupConnect = root.optBoolean("startup_connect");
			final ClassLogger preferencesLog = EngineRegistry.LOG;
			// Writing to EngineRegistry is a side effect of parsing. It runs only when every
			// earlier step succeeded. The value comes first and the key second.
			EngineRegistry.putValue(startupConnect, "startup_connect");

			final boolean headerCompress = root.optBoolean("header_compress");
			// Explicit defaults: 0 for the interval, retry counts and delay, and "en" for the
			// language when a key is absent.
			final int ulpReportInterval = root.optInt("ulp_report_interval_seconds", 0);
			final String language = root.optString("language", "en");
			final int maxConnectRetry = root.optInt("maximum_connect_retry", 0);
			final int maxTransportRetry = root.optInt("maximum_transport_retry", 0);
			final int fixedDelay = root.optInt("fixed_delay", 0);

		} catch (Exception e) {
			log.debugWithException("failed to parse settings", e);
		}
		return result;
	}

	/**
	 * Reads a speed-test result. Type 2 entries carry the extra resolution, fps, jitter and loss
	 * fields.
	 */
	public static final NetworkSettings parseSpeedTestResult(final JSONObject root) {

		NetworkSettings result = new NetworkSettings(15);
		try {
			final String timeDate = root.optString("time", "");
			// Unlike parseAccountInfo, the date is parsed inside the main try, so a malformed time
			// skips every field after it.
			if (timeDate.length() != 0)
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(timeDate);
			final String country = root.optString("country", "");
			final String city = root.optString("city", "");
			final int numConnections = root.optInt("num_connections", 0);
			final double download = root.optDouble("download", 0);
			final double uplaod = root.optDouble("upload", 0);
			final boolean error = root.optBoolean("error", false);
			final String errorMessage = root.optString("errorMessage", "");
			final int latency = root.optInt("latency", 0);
			// A missing type is treated as 1, which reads only the common fields.
			final int type = root.optInt("type", 1);
			switch (type) {
			// Only type 2 reads the extra fields. Every other type leaves the switch without
			// further reads.
			case 2:
				final String quality = root.optString("resolution", "");
				int fps = root.optInt("fps", 0);
				final int endToEndLatency = root.optInt("jitter", 0);
				final double packetLoss = root.optDouble("loss", 0);
				break;

			}
		} catch (Exception e) {
			log.debugWithException("failed to parse speed test result data", e);
		}
		return result;
	}

	/**
	 * Collects streaming domains, IPv4 and IPv6 entries and port rules, following the same steps
	 * as parseFirewallSettings but without a match mode.
	 */
	public final static NetworkSettings parseStreamingSettings(final JSONObject root) {

		final NetworkSettings result = new NetworkSettings(16);
		try {
			final List<String> domains = new ArrayList<>();
			final JSONArray domainArray = root.optJSONArray("domains");
			if (domainArray != null) {
				final int l = domainArray.length();
				for (int i = 0; i < l; i++) {
					domains.add(domainArray.optString(i));
				}
			}

			final List<String> ipv4 = new ArrayList<>();
			final JSONArray ipv4array = root.optJSONArray("ipv4");
			if (ipv4array != null) {
				final int l = ipv4array.length();
				for (int i = 0; i < l; i++) {
					ipv4.add(ipv4array.optString(i));
				}
			}

			final List<String> ipv6 = new ArrayList<>();
			final JSONArray ipv6array = root.optJSONArray("ipv6");
			if (ipv6array != null) {
				final int l = ipv6array.length();
				for (int i = 0; i < l; i++) {
					ipv6.add(ipv6array.optString(i));
				}
			}

			final List<PortRule> ports = new ArrayList<>();
			// Ports are read in their own try, and non-object entries are skipped, so a port
			// failure is logged under its own message.
			try {
				final JSONArray portArray = root.optJSONArray("ports");
				if (portArray != null) {

					final int l = portArray.length();
					for (int i = 0; i < l; i++) {
						final JSONObject portObj = portArray.optJSONObject(i);
						if (portObj != null) {
							final PortRule portRule = new PortRule();
							int port = portObj.optInt("port");
							int portRangeEnd = portObj.optInt("portRangeEnd", 0);
							String proto = portObj.optString("proto");
							if ("tcp".equals(proto)) {
							} else if ("udp".equals(proto)) {
							}
							ports.add(portRule);
						}
					}
				}
			} catch (Exception e) {
				log.debugWithException("failed to parse streaming ports", e);
			}
		} catch (Exception e) {
			log.debugWithException("failed to parse streaming settings", e);
		}
		return result;
	}
}
