/*
 * A mutable record of one stream's state, speeds and save counters. StreamNotifier adds up the
 * three save counters to detect new saves.
 */
package unnamed;

/**
 * One stream of the streaming stats.
 */
public final class StreamInfo {
    public boolean active;
    public int id;
    public int groupId;
    public int duration;
    public int startTime;
    public double uploadSpeed;
    public double downloadSpeed;
    public double averageUploadSpeed;
    public double averageDownloadSpeed;
    public int redundantSaves;
    public int speedSaves;
    public int failoverSaves;
    public String name;
    public boolean userPriority;
}
