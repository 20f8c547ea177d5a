/*
 * Turns each download job's engine events into calls on one Callback, keeping a DownloadTask
 * snapshot per job in a TaskStore that uses this class as its factory. Connect and info-ready
 * events reload the snapshot's block count, length and offset from BreakpointInfo and set its
 * connected, acceptRanges and pending flags. Progress events add byte counts onto the stored
 * offset. Start, progress and reconnect are reported to the Callback when one is set. Error and
 * completion take the snapshot out of the store and hand it over, so a later event with the same
 * job id begins a new snapshot.
 */
package app.download;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicLong;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

/**
 * Keeps one snapshot per download job and forwards job events to a single Callback. The store is
 * resumable, so a job's first event creates its snapshot.
 */
public class DownloadListener implements TaskStore.TaskFactory<DownloadListener.DownloadTask>
{
    /**
     * The store calls create on this instance, so every snapshot it builds is a DownloadTask
     * carrying the job's id.
     */
    private final TaskStore<DownloadTask> taskStore = new TaskStore<>(this);
    /**
     * Null until setListener runs; until then, events still update or remove snapshots but report
     * nothing.
     */
    private Callback listener;

    public void onTaskStart(@NonNull com.liulishuo.okdownload.DownloadTask task)
    {
        // The job's current info may be null, and a snapshot created from null info keeps its
        // Boolean flags null; Boolean.TRUE.equals below treats null as false.
        DownloadTask downloadTask = taskStore.get(task, task.getInfo());
        if (downloadTask == null) return;

        // pending is cleared only when the last connect event set acceptRanges true, as
        // onInfoReady does; after onConnected, acceptRanges is false and pending stays true.
        if (Boolean.TRUE.equals(downloadTask.acceptRanges) && Boolean.TRUE.equals(downloadTask.pending)) {
            downloadTask.pending = false;
        }

        if (listener != null) {
            // Reports the counts loaded by the last applyInfo, plus any bytes onProgress has added
            // since.
            listener.onResponse(task, downloadTask.blockCount,
                    downloadTask.progress.get(), downloadTask.totalLength);
        }
    }

    public void onConnected(@NonNull com.liulishuo.okdownload.DownloadTask task,
                            @NonNull BreakpointInfo info, @NonNull ResumeFailedCause block)
    {
        DownloadTask downloadTask = taskStore.get(task, info);
        if (downloadTask == null) return;
        // applyInfo must run before the connected check because it replaces a null flag with
        // false; unboxing a null Boolean in the if would throw.
        downloadTask.applyInfo(info);

        // A second connect for a job still in the store is reported as a reconnect; the first only
        // marks the snapshot connected.
        if (downloadTask.connected) {
            if (listener != null) {
                listener.onReconnect(task, block);
            }
        }
        downloadTask.connected = true;
        // This path records no range support and a pending start, unlike onInfoReady, which sets
        // acceptRanges to true.
        downloadTask.acceptRanges = false;
        downloadTask.pending = true;
    }

    public void onInfoReady(@NonNull com.liulishuo.okdownload.DownloadTask task,
                            @NonNull BreakpointInfo info)
    {
        DownloadTask downloadTask = taskStore.get(task, info);
        if (downloadTask == null) return;

        // Reloading info replaces progress with the info's total offset, so bytes counted since
        // the previous reload are overwritten.
        downloadTask.applyInfo(info);

        downloadTask.connected = true;
        downloadTask.acceptRanges = true;
        downloadTask.pending = true;
    }

    public void onProgress(@NonNull com.liulishuo.okdownload.DownloadTask task, long increaseBytes)
    {
        DownloadTask downloadTask = taskStore.get(task, task.getInfo());
        if (downloadTask == null) return;

        // Bytes add onto the progress last copied from BreakpointInfo. For example, 1000 stored plus 500
        // gives 1500.
        downloadTask.progress.addAndGet(increaseBytes);
        if (listener != null) {
            // Passes the running total, not the increment, together with the length from the last
            // applyInfo.
            listener.onProgressChanged(task, downloadTask.progress.get(), downloadTask.totalLength);
        }
    }

    public void onTaskError(@NonNull com.liulishuo.okdownload.DownloadTask task,
                            @NonNull EndCause block, @Nullable Exception cause)
    {
        // remove the task snapshot.
        final DownloadTask downloadTask = taskStore.remove(task, task.getInfo());
        // The removed snapshot, or a fresh one built from the job's info if none was stored,
        // reaches onError with the last known counts.
        if (listener != null) {
            listener.onError(task, block, cause, downloadTask);
        }
    }

    public void onTaskComplete(@NonNull com.liulishuo.okdownload.DownloadTask task)
    {
        // remove the task snapshot.
        final DownloadTask downloadTask = taskStore.remove(task, task.getInfo());
        // remove never returns null, so onComplete always gets a snapshot. When none was stored, it
        // is one built from the job's info.
        if (listener != null) {
            listener.onComplete(task, downloadTask);
        }
    }

    @Override
    public DownloadTask create(int id)
    {
        // Called by TaskStore when a job has no snapshot; the result has zero counts and null
        // flags until applyInfo runs.
        return new DownloadTask(id);
    }

    /**
     * Per-job state whose package-private fields are written directly by the listener methods
     * above.
     */
    public static class DownloadTask implements TaskStore.Task
    {
        int blockCount;
        long totalLength;
        /**
         * Holds the byte offset: it is set from BreakpointInfo, then increased by each onProgress.
         */
        final AtomicLong progress = new AtomicLong();

        /**
         * Boolean rather than boolean, so null can mean not yet loaded; applyInfo fills in any
         * flag that is still null.
         */
        Boolean connected;
        Boolean acceptRanges;

        /**
         * Volatile, unlike the other flags, so a write on one thread is visible to reads on
         * another.
         */
        volatile Boolean pending;
        final int taskId;

        DownloadTask(int taskId)
        {
            this.taskId = taskId;
        }

        @Override
        public int getId()
        {
            return taskId;
        }

        @Override
        public void applyInfo(@NonNull BreakpointInfo info)
        {
            // Counts are replaced on every call, but each flag is set only while it is still null,
            // so later calls keep flags the listener has changed.
            blockCount = info.getBlockCount();
            totalLength = info.getTotalLength();
            progress.set(info.getTotalOffset());

            if (connected == null) connected = false;
            // Example: a total offset of 1000 bytes makes acceptRanges true, and an offset of 0
            // makes it false.
            if (acceptRanges == null) acceptRanges = progress.get() > 0;
            if (pending == null) pending = true;
        }
    }


    /**
     * onResponse follows onTaskStart, onProgressChanged follows each onProgress, onReconnect
     * follows a repeated onConnected, and onError and onComplete receive the removed snapshot.
     */
    public interface Callback
    {
        void onProgressChanged(@NonNull com.liulishuo.okdownload.DownloadTask task,
                      @IntRange(from = 0) long progress, @IntRange(from = 0) long total);


        void onResponse(@NonNull com.liulishuo.okdownload.DownloadTask task,
                   @IntRange(from = 0) int blockCount,
                   @IntRange(from = 0) long progress,
                   @IntRange(from = 0) long total);

        void onReconnect(@NonNull com.liulishuo.okdownload.DownloadTask task,
                        @NonNull ResumeFailedCause informationBlock);

        /**
         * the task occurred blow exception
         */
        void onError(@NonNull com.liulishuo.okdownload.DownloadTask task,
                             @NonNull EndCause e,
                             @Nullable Exception realCause,
                             @NonNull DownloadTask snapshot);

        /**
         * the task is completed.
         */
        void onComplete(
                @NonNull com.liulishuo.okdownload.DownloadTask task,
                @NonNull DownloadTask snapshot);
    }

    public void setListener(@NonNull Callback listener)
    {
        // Replaces any earlier Callback; only one is held at a time.
        this.listener = listener;
    }
}
