/*
 * Builds crash-report process records for the app's own processes. getRunningProcesses asks the
 * activity service for the running app processes, keeps those whose uid equals this app's uid, and
 * maps each to a ProcessDetails. A record is marked default when its name equals the application's
 * process name. getCurrentProcess searches that list for this process's pid and, if it is missing,
 * builds a record from the platform's process name instead. The helper keeps no state; INSTANCE is
 * its only object, since the constructor is private.
 */
package diagnostics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import collections.CollectionUtils;

import reports.CrashReport;

public final class ProcessInfoHelper {
  public static final ProcessInfoHelper INSTANCE = new ProcessInfoHelper();

  private ProcessInfoHelper() {
  }

  /**
   * Same as buildProcessInfo with isDefaultProcess fixed to false.
   */
  public final CrashReport.Session.Event.App.ProcessDetails createProcessInfo(String processName, int pid,
      int importance) {
    return buildProcessInfo(processName, pid, importance, false);
  }

  public final CrashReport.Session.Event.App.ProcessDetails buildProcessInfo(String processName, int pid,
      int importance,
      boolean isDefaultProcess) {
    CrashReport.Session.Event.App.ProcessDetails processInfo = CrashReport.Session.Event.App.ProcessDetails
        .builder().setProcessName(processName).setPid(pid).setImportance(importance)
        .setDefaultProcess(isDefaultProcess).build();
    return processInfo;
  }

  /**
   * The raw List holds ProcessDetails; it is empty when the activity service is unavailable or
   * reports no processes.
   */
  public final List getRunningProcesses(Context context) {
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
    int currentUid = context.getApplicationInfo().uid;
    String currentProcessName = context.getApplicationInfo().processName;
    // getSystemService may give null or another type, so the instanceof check turns either case
    // into a null manager and an empty result.
    Object activityManager = context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager activityManager2 = activityManager instanceof ActivityManager
        ? (ActivityManager) activityManager : null;
    if (activityManager2 != null) {
      runningAppProcesses = activityManager2.getRunningAppProcesses();
    } else {
      runningAppProcesses = null;
    }
    List<ActivityManager.RunningAppProcessInfo> runningProcesses =
        runningAppProcesses == null ? CollectionUtils.emptyList() : runningAppProcesses;
    Iterable processesForUid = CollectionUtils.filterNotNull((Iterable) runningProcesses);

    List uidProcesses = new ArrayList();
    for (Object element : processesForUid) {
      ActivityManager.RunningAppProcessInfo runningProcess =
          (ActivityManager.RunningAppProcessInfo) element;
      // Keeps only processes under this app's uid, so other apps never appear; the same uid can
      // still cover several of this app's processes.
      if (runningProcess.uid == currentUid) {
        uidProcesses.add(element);
      }
    }

    // The capacity comes from CollectionUtils.sizeOrDefault with 10 as its second argument; it
    // only pre-sizes the list and does not change its contents.
    List processDetails = new ArrayList(
        CollectionUtils.sizeOrDefault(uidProcesses, 10));
    for (ActivityManager.RunningAppProcessInfo processInfo : (List<ActivityManager.RunningAppProcessInfo>) uidProcesses) {
      // Objects.equals tolerates a null name; for example, "app:remote" against "app" gives false,
      // and only the exact application process name gives true.
      processDetails.add(CrashReport.Session.Event.App.ProcessDetails.builder()
          .setProcessName(processInfo.processName)
          .setPid(processInfo.pid).setImportance(processInfo.importance)
          .setDefaultProcess(Objects.equals(processInfo.processName, currentProcessName))
          .build());
    }
    return processDetails;
  }

  public final CrashReport.Session.Event.App.ProcessDetails getCurrentProcess(Context context) {
    int pid = android.os.Process.myPid();
    CrashReport.Session.Event.App.ProcessDetails currentProcess = null;
    // Runs the whole activity-manager query on each call; the first record whose pid matches wins.
    for (Object object : getRunningProcesses(context)) {
      if (((CrashReport.Session.Event.App.ProcessDetails) object).getPid() == pid) {
        currentProcess = (CrashReport.Session.Event.App.ProcessDetails) object;
        break;
      }
    }
    // The fallback uses importance 0 and is never marked default, even when it is the main
    // process.
    return currentProcess == null ? buildProcessInfo(getProcessName(), pid, 0, false) :
        currentProcess;
  }

  private final String getProcessName() {
    // On API 33 and above the name comes from Process.myProcessName. On API 28 to 32 it comes from
    // Application.getProcessName, with "" when that is null. Below API 28 the result is always "".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      String myProcessName = android.os.Process.myProcessName();
      return myProcessName;
    } else {
      String processName = "";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        String androidProcessName = Application.getProcessName();
        if (androidProcessName != null) {
          processName = androidProcessName;
        }
      }
      return processName;
    }
  }
}
