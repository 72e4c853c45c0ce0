/*
 * call has both a side effect and a result. It first appends the spec's tags to the list passed
 * in, then returns the spec from workSpecDao. The list is appended to, not cleared, so entries
 * already in it stay.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads a work spec and collects its tags, inside one database transaction.
 */
public final class SpecLookup implements Callable<WorkSpec> {
    private final WorkProcessor processor;
    private final ArrayList<String> tags;
    private final String workSpecId;

    public SpecLookup(WorkProcessor processor, ArrayList<String> tags, String workSpecId) {
        this.processor = processor;
        this.tags = tags;
        this.workSpecId = workSpecId;
    }

    @Override
    public final WorkSpec call() {
        tags.addAll(processor.database.workTagDao().getTagsForWorkSpecId(workSpecId));
        return processor.database.workSpecDao().getWorkSpec(workSpecId);
    }
}
