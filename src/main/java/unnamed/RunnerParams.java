/*
 * Plain mutable holder with public fields, all null until set. Nothing here checks that the
 * processor, database, spec and other values are filled in or consistent.
 */
package unnamed;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.List;

/**
 * What a WorkRunner is built from.
 */
public final class RunnerParams {
    public Configuration config;
    public TaskExecutor taskExecutor;
    public WorkProcessor processor;
    public WorkDatabase database;
    public WorkSpec spec;
    public List<String> tags;
    public Context appContext;
}
