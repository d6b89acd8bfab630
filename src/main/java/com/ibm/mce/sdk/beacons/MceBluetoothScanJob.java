package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Handler;

import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.UUID;

@SuppressWarnings("PMD.UnusedPrivateField")
public class MceBluetoothScanJob implements MceSdkJob<MceBluetoothScanTaskProperties>
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    private static final String TAG = "@Location.@Bluetooth.@Scanner";

    /**
     * Starts scanning when no task id is stored, or when the stored task's run time is over 15
     * hours past.
     */
    public static void initBluetoothScanning(final Context context)
    {
        String currentBluetoothScanId = IBeaconsPreferences.getCurrentBluetoothScanId(context);
        Logger.d(TAG, "Bluetooth scanning init " + currentBluetoothScanId);

        /* Case: currentBluetoothScanId is not null
         * We assume a task was scheduled with this id.
         * Scanning is only reinitialized when that task is long overdue.
         */
        if (currentBluetoothScanId != null)
        {
            long nextScanTime = IBeaconsPreferences.getBluetoothNextScanTime(context);
            // Positive when the scheduled time lies in the past; when no time was stored (-1) the
            // gap is the current time itself and always exceeds the limit.
            long scheduledDelta = System.currentTimeMillis() - nextScanTime;

            Logger.d(TAG, "Next bluetooth scan task was scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)) + ". Gap is " + scheduledDelta);

            if (scheduledDelta > 15 * 60 * 60 * 1000) // more than 15 hours late
            {
                Logger.d(TAG, "Gap is too big, reinitializing bluetooth scan");
            }
            else
            {
                return;
            }
        }

        startBluetoothScanning(context);
    }

    private static void startBluetoothScanning(final Context context)
    {
        // A fresh id makes any job scheduled under an older id stop itself in startJob.
        String currentBluetoothScanId = UUID.randomUUID().toString();

        Logger.d(TAG, "Initializing a new bluetooth scanning with task id " + currentBluetoothScanId);
        IBeaconsPreferences.setCurrentBluetoothScanId(context, currentBluetoothScanId);

        final MceBluetoothScanTaskProperties taskProperties = new MceBluetoothScanTaskProperties(currentBluetoothScanId);
        MceJobService.scheduleForNow(context, MceBluetoothScanJob.class, taskProperties);

        // The exact run time is up to the job scheduler, so the next scan time
        // is approximated as one second after the current time.
        long nextScanTime = System.currentTimeMillis() + 1000;
        Logger.d(TAG, "Next bluetooth scan task is scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)));
        IBeaconsPreferences.setBluetoothNextScanTime(context, nextScanTime);
    }

    @Override
    public boolean isThreaded()
    {
        return false;
    }

    @Override
    @TargetApi(21)
    public void startJob(Context c, MceJobService service, MceBluetoothScanTaskProperties taskProperties, JobParameters params)
    {
        // Both ids must match for this job to run; a job with a replaced id finishes without
        // scanning or rescheduling.
        String taskId = taskProperties.getTaskId(); // id of the task that the scheduler is requesting us to restart
        String currentBluetoothScanId = IBeaconsPreferences.getCurrentBluetoothScanId(c); // id of the last task scheduled by us (this one might not have been scheduled yet)

        Logger.d(TAG, "Starting bluetooth scanner job: task id: " + taskId + ", current task id: " + currentBluetoothScanId);

        // the job service is being started, then make sure that there is an active bluetooth scanning task
        if (currentBluetoothScanId == null)
        {
            Logger.d(TAG, "No bluetooth scanner task detected. Aborting");
            service.jobFinished(params, false);
            return;
        }

        // only the most recently scheduled task may run
        if (!taskId.equals(currentBluetoothScanId))
        {
            Logger.d(TAG, "Not current scan id " + taskId + " (" + currentBluetoothScanId + "). Aborting");
            service.jobFinished(params, false);
            return;
        }

        Handler handler = new Handler();
        final BluetoothScanFinishTask finishTask = new BluetoothScanFinishTask(c)
        {
            @Override
            public void run()
            {
                Logger.d(TAG, "Bluetooth scanner scan stop task is called for " + taskId);
                boolean foreground = MceApplication.getCurrentForegroundActivity() != null;

                // Stops the scan before finishing the job and rescheduling, so scan end is
                // reported for this run first.
                this.scanner.stopScan(this.successful);
                service.jobFinished(params, false);

                long scanInterval;
                if (foreground)
                {
                    scanInterval = IBeaconsPreferences.getBluetoothForegroundScanInterval(this.context);
                }
                else
                {
                    scanInterval = IBeaconsPreferences.getBluetoothBackgroundScanInterval(this.context);
                }

                scanInterval += 1; // add 1 ms just to be sure
                Logger.d(TAG, "Scheduling next bluetooth scan: foreground = " + foreground + " scanInterval = " + scanInterval);

                // Schedule the next scan scanInterval into the future rather than immediately.
                MceJobService.scheduleForLater(this.context, MceBluetoothScanJob.class, taskProperties, scanInterval);
                long nextScanTime = System.currentTimeMillis() + scanInterval;
                Logger.d(TAG, "Next bluetooth scan task is scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)));
                IBeaconsPreferences.setBluetoothNextScanTime(this.context, nextScanTime);
            }
        };
        // Foreground state is read separately at start and at finish, so duration and next
        // interval may use different modes.
        boolean foreground = MceApplication.getCurrentForegroundActivity() != null;

        long duration;
        if (foreground)
        {
            duration = IBeaconsPreferences.getBluetoothForegroundScanDuration(c);
        }
        else
        {
            duration = IBeaconsPreferences.getBluetoothBackgroundScanDuration(c);
        }

        duration += 1; // add 1 ms just to be sure
        Logger.d(TAG, "Bluetooth scan is foreground = " + foreground + ", duration = " + duration);
        MceSdkBluetoothScanner scanner = new MceSdkBluetoothScanner(c, handler, finishTask);
        finishTask.setScanner(scanner);

        // A new detector per job loads the last scan set from preferences, so state between scans
        // lives only there.
        scanner.addScannerListener(new IBeaconDetector(c));

        if (scanner.startScan(foreground))
        {
            handler.postDelayed(finishTask, duration);
        }
        else
        {
            // we failed at starting the scan
            finishTask.run();
        }
    }

    @Override
    public void endJob(MceJobService service, MceBluetoothScanTaskProperties parameters)
    {
        // no additional cleanup occurs when the scheduler stops this job
    }
}
