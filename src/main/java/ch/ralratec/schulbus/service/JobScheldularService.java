package ch.ralratec.schulbus.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

/**
 * Periodic job that starts a background Sync unless one is already reported as running.
 */
public class JobScheldularService extends JobService {

    // The sync last started by the job.
    private static Sync sync;

    @Override
    public boolean onStartJob(JobParameters params) {

        // The job stays running until its sync has finished; no new sync starts while one runs.
        if(sync == null || sync.getStatus() != AsyncTask.Status.RUNNING){
            sync = new Sync(success -> jobFinished(params, false), getApplicationContext());
            sync.execute(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means the system will not reschedule a job that was stopped early.
        return false;
    }
}
