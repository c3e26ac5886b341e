package ch.ralratec.schulbus.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

/**
 * Periodic job that starts a background Sync unless one is already reported as running.
 */
public class JobScheldularService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        // The status check is done on a fresh Sync instance, while the sync is actually run on a
        // second, separately built instance.
        if(new Sync(getApplicationContext()).getStatus() != AsyncTask.Status.RUNNING){
            new Sync(null, getApplicationContext()).execute(false);
        }
        // The job is marked finished right away with reschedule=true, without waiting for the
        // asynchronous sync to complete.
        jobFinished(params, true);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means the system will not reschedule a job that was stopped early.
        return false;
    }
}
