/*
 * Holds per-job snapshots keyed by job id, creating them through a TaskFactory on lookup and
 * returning them on removal. The first stored snapshot sits in the singleTask field, and later
 * ones go into a SparseArray until remove frees the field. get returns null only when a snapshot
 * is missing and the store is not resumable; remove never returns null.
 */
package app.download;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

public class TaskStore<T extends TaskStore.Task>
{
    private final TaskFactory<T> factory;
    /**
     * Private, set to true and never reassigned in this class, so isResumable returns true and get
     * creates any missing snapshot.
     */
    private Boolean resumable = true;

    interface Task
    {
        int getId();
        void applyInfo(@NonNull BreakpointInfo info);
    }

    public interface TaskFactory<T extends Task>
    {
        T create(int id);
    }

    TaskStore(TaskFactory<T> factory)
    {
        this.factory = factory;
    }

    volatile T singleTask;
    final SparseArray<T> tasks = new SparseArray<>();

    @NonNull
    T createTask(@NonNull DownloadTask task, @Nullable BreakpointInfo info)
    {
        // The factory runs outside the lock; only the store update and applyInfo are synchronized.
        final T snapshot = factory.create(task.getId());
        synchronized (this) {
            // put to store
            if (singleTask == null) {
                singleTask = snapshot;
            } else {
                tasks.put(task.getId(), snapshot);
            }

            if (info != null) {
                snapshot.applyInfo(info);
            }
        }
        return snapshot;
    }

    @Nullable
    T get(@NonNull DownloadTask task, @Nullable BreakpointInfo info)
    {
        final int id = task.getId();
        Task snapshot;
        synchronized (this) {
            snapshot = singleTask == null ? null : (singleTask.getId() == id ? singleTask : null);
        }
        if (snapshot == null) snapshot = tasks.get(id);

        if (snapshot == null && isResumable()) {
            // create
            snapshot = createTask(task, info);
        }

        return (T) snapshot;
    }

    @NonNull
    T remove(@NonNull DownloadTask task, @Nullable BreakpointInfo info)
    {
        final int id = task.getId();
        Task snapshot;
        synchronized (this) {
            // When singleTask holds another id or is empty, the snapshot comes from tasks and may
            // be null.
            if (singleTask == null || singleTask.getId() != id) {
                snapshot = tasks.get(id);
                tasks.remove(id);
            } else {
                snapshot = singleTask;
                singleTask = null;
            }
        }

        if (snapshot == null) {
            // A missing snapshot is rebuilt from the factory but not stored, so the caller always
            // gets a non-null value.
            snapshot = factory.create(id);
            if (info != null) {
                snapshot.applyInfo(info);
            }
        }

        return (T) snapshot;
    }

    public boolean isResumable()
    {
        return resumable != null && resumable;
    }
}
