/*
 * Runs a repeating check, once a minute on a Handler, that turns the Bluetooth beacon scanner on
 * when beacons are tracked and restarts location updates when locations are enabled. startVerifier
 * starts this as an Android service, whose onStartCommand begins the runNext loop. If the service
 * cannot be started on newer Android versions, BeaconsVerifierJob is scheduled instead and begins
 * the same loop. The static handler doubles as the started flag: startVerifier does nothing while
 * it is set, and onDestroy clears it.
 */
package com.ibm.mce.sdk.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveService;

public class BeaconsVerifier
  extends Service
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  private static final long INTERVAL_FOR_VERIFICATION = 60000L;
  private static Handler handler;
  
  /**
   * Each run re-posts itself, so the check repeats every INTERVAL_FOR_VERIFICATION (60 s) until
   * handler is cleared.
   */
  static void runNext(final Context context)
  {
    if (handler == null) {
      handler = new Handler();
    }
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        if (!IBeaconsPreferences.isBluetoothScannerEnabled(context))
        {
          LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(context);
          // The scanner is switched on only when it is off and at least one beacon id is tracked.
          // The preference is read back after it is set, and the scanner starts only if it reads
          // as enabled.
          if ((state.getTrackedBeaconsIds() != null) && (!state.getTrackedBeaconsIds().isEmpty()))
          {
            IBeaconsPreferences.setBluetoothScannerEnabled(context, true);
            if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
              MceBluetoothScanner.startBluetoothScanner(context);
            }
          }
        }
        if (LocationPreferences.isEnableLocations(context)) {
          try
          {
            LocationRetrieveService.startLocationUpdates(context);
          }
          catch (Exception e) {}
        }
        BeaconsVerifier.runNext(context);
      }
    }, INTERVAL_FOR_VERIFICATION);
  }
  
  public static void startVerifier(Context context)
  {
    if (handler == null)
    {
      handler = new Handler();
      Intent intent = new Intent();
      intent.setClass(context, BeaconsVerifier.class);
      try
      {
        context.startService(intent);
      }
      catch (Exception e)
      {
        // Above API 25 (N_MR1), a failed service start falls back to the job; on older versions
        // the failure is ignored. handler stays set either way, so later startVerifier calls do
        // not try again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
          MceJobService.scheduleForNow(context, BeaconsVerifierJob.class, null);
        }
      }
    }
  }
  
  @Nullable
  public IBinder onBind(Intent intent)
  {
    return null;
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    handler = null;
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    runNext(getApplicationContext());
    // 1 is Service.START_STICKY.
    return 1;
  }
}
