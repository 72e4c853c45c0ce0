// Stands in for the phone's job scheduler running a job, which Robolectric lacks: its JobScheduler keeps the jobs
// scheduled or enqueued but runs none (and drops the enqueued work). This binds the job's service as the system
// does and starts the job, handing out the given work through the job's callback until none is left.
package standin;

import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;

import java.lang.reflect.Proxy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.Robolectric;

public final class JobRunner {
    private JobRunner() {
    }

    /** Runs the app's pending job jobId on its service with the work it was enqueued with. */
    public static void run(Application app, int jobId, Intent work) throws Exception {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        if (job == null) {
            throw new IllegalStateException("no pending job " + jobId);
        }
        Class<? extends Service> serviceClass = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(serviceClass).create().get();
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService())));

        Queue<JobWorkItem> items = new ConcurrentLinkedQueue<>();
        // Only the one given work item is handed out, where the system hands out every item
        // enqueued for the job.
        items.add(new JobWorkItem(work));
        Binder binder = new Binder();
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[] {IJobCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "dequeueWork":
                            return items.poll();
                        case "completeWork":
                            return true;
                        case "asBinder":
                            return binder;
                        default:
                            // Other calls, jobFinished among them, are ignored: the service is
                            // never unbound or destroyed, where the system does both once the job
                            // finishes.
                            return null;
                    }
                });
        binder.attachInterface(callback, "android.app.job.IJobCallback");
        engine.startJob(new JobParameters(binder, null, jobId, job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null));
    }
}
