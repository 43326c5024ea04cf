/*
 * Asks the JobScheduler to run autoLuneService once, no sooner than one second and no later than
 * three seconds after the call, and reports by log and toast whether the job was accepted.
 */
package com.garrivia.pipapp.Services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AutoLuneScheduler {

    public static void scheduleAutoLune(Context context) {
        ComponentName componentName = new ComponentName(context, autoLuneService.class);
        // The job id is always 0, so each new call replaces a pending job with that id rather than
        // queueing a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
        builder.setMinimumLatency(1000); //one second
        builder.setOverrideDeadline(3000); //three seconds

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(builder.build());
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.e("AutoLune", "Scheduled");
            Toast.makeText(context, "Scheduled", Toast.LENGTH_SHORT).show();
        } else  {
            Log.e("AutoLune", "Scheduler Error");
            Toast.makeText(context,"Scheduler Error",Toast.LENGTH_SHORT).show();
        }
    }
}
