/*
 * Wraps another RowSink so that it counts as running only while a JobMonitor is set and that
 * monitor reports no cancellation. Job status callbacks go to the progress listener, with the done
 * count formatted by the same monitor.
 */
package PelvaRia;

class CancellableRowSink extends DelegatingRowSink implements JobStatusHandler
    {
        private JobMonitor cancelChecker;

        public CancellableRowSink(RowSink baseRowSink)
        {
            super(baseRowSink);
        }

        public void setCancelChecker(JobMonitor cancelChecker)
        {
            this.cancelChecker = cancelChecker;
        }

        @Override
        protected boolean isRunning()
        {
            // A null checker counts as not running, so setCancelChecker has to be called before
            // the sink is expected to run.
            return cancelChecker != null && !cancelChecker.isCancelled();
        }

        @Override
        public void onJobStatus(String message, String code, int submitCount, long doneCount, long totalCount, long elapsedMs, String errorCode, String sqlCode, String sqlMsg, int sqlErrElts)
        {
            if (progressListener != null)
            {
                // submitCount == 1 marks the first status report. Needs cancelChecker to be set
                // whenever progressListener is non-null, because it is used here without a check.
                progressListener.onProgress(message, submitCount == 1, elapsedMs, cancelChecker.formatProgress(doneCount), "");
            }
        }
    }
