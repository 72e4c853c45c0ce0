/*
 * Static helper that passes a trace tag to a JobInfo.Builder through its setTraceTag method.
 */
package unnamed;

import android.app.job.JobInfo;

public abstract class JobBuilderHelper {
   public static void setTraceTag(JobInfo.Builder builder, String traceTag) {
      builder.setTraceTag(traceTag);
   }
}
