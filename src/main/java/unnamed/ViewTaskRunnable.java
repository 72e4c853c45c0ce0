/*
 * Runnable that performs one of two tasks chosen by mode, with its five Object arguments cast to
 * the types that task needs. Mode 0 runs a task inside an optional trace section and publishes
 * either Results.EMPTY or an ErrorResult to a LiveDataValue and to a callback. Any other mode
 * builds a Sentry view hierarchy rooted at a view, stores it in an AtomicReference and counts down
 * a latch so a waiting thread can read it.
 */
package unnamed;

import android.os.Trace;
import android.view.View;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.ViewHierarchyEventProcessor;
import io.sentry.protocol.ViewHierarchy;
import io.sentry.protocol.ViewHierarchyNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class ViewTaskRunnable implements Runnable {
   public final int mode;
   public final Object firstArg;
   public final Object secondArg;
   public final Object thirdArg;
   public final Object fourthArg;
   public final Object fifthArg;

   public ViewTaskRunnable(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, Object fifthArg, int mode) {
      this.mode = mode;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
      this.thirdArg = thirdArg;
      this.fourthArg = fourthArg;
      this.fifthArg = fifthArg;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: {
            Host host = (Host) firstArg;
            String sectionName = (String) secondArg;
            BackCallbackCancel task = (BackCallbackCancel) thirdArg;
            LiveDataValue resultValue = (LiveDataValue) fourthArg;
            Callback callback = (Callback) fifthArg;
            // Throws NullPointerException at once on a null host.
            host.getClass();
            // Reads the tracing flag once so beginSection and endSection stay paired.
            boolean tracing = MathUtils.isTraceEnabled();
            try {
               if (tracing) {
                  // The section name is passed through traceSectionName rather than used directly.
                  Trace.beginSection(MathUtils.traceSectionName(sectionName));
               }

               // runs the task and reports either the empty result or the failure
               try {
                  // A Throwable from task.run or from callback.onSuccess lands in the catch below,
                  // so the value is then overwritten with an ErrorResult and onError is called.
                  task.run();
                  Result result = Results.EMPTY;
                  resultValue.setValue(result);
                  callback.onSuccess(result);
               } catch (Throwable error) {
                  resultValue.setValue(new ErrorResult(error));
                  callback.onError(error);
               }
            } finally {
               // Ends the section even when onError itself throws.
               if (tracing) {
                  Trace.endSection();
               }
            }

            return;
         }
         default: {
            AtomicReference reference = (AtomicReference) firstArg;
            View view = (View) secondArg;
            List exporters = (List) thirdArg;
            CountDownLatch latch = (CountDownLatch) fourthArg;
            ILogger logger = (ILogger) fifthArg;

            try {
               // Capacity one: the hierarchy holds a single root window node.
               ArrayList windows = new ArrayList<>(1);
               ViewHierarchy hierarchy = new ViewHierarchy("android_view_system", windows);
               ViewHierarchyNode node = ViewHierarchyEventProcessor.viewToNode(view);
               windows.add(node);
               // Walks the view's descendants under the root node, passing the exporters along.
               ViewHierarchyEventProcessor.addChildren(view, node, exporters);
               reference.set(hierarchy);
               // The latch is counted down only after the reference is set; if building fails, the
               // error is logged and the latch is left unchanged.
               latch.countDown();
            } catch (Throwable error) {
               logger.log(SentryLevel.ERROR, "Failed to process view hierarchy.", error);
            }

            return;
         }
      }
   }
}
