/*
 * Keeps a back stack of Robolectric controllers and moves it as a device would. startActivity,
 * startService and reap are called only from settle's loop on the test thread, and they share the
 * stack, the stopped set, the pending for-result records and the caller map. A start for a result
 * is paired with its plain start by intent identity, and that pairing is how reap later knows
 * which activity receives onActivityResult. Callers use launch first, then settle, screen or
 * answerPermissions as needed, and close once at the end.
 */
package com.torbetec.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.Backend;
import java.time.Duration;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part for tests run under Robolectric: starts the backend stand-in, points the app's
 * setting domainInUse at it, launches the app through its launcher intent and then only idles the
 * main looper while network callbacks arrive, starts each activity and service the app started
 * (broadcasts are delivered by Robolectric as the looper idles), pauses, stops, resumes and
 * destroys activities as a device would, until the app settles.
 */
public final class Host {
    public final Backend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app sent outside itself (browser, chooser, system dialogs), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Bottom first; an entry stays until reap destroys it, so a finishing activity lingers here
     * until the next pass.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities paused and stopped because another started over them; compared by identity. reap
     * reads membership to avoid stopping one twice and to know which uncovered activity needs
     * restart and resume.
     */
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * One controller per service class name: a later start intent reuses it and only delivers
     * another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * For-result starts seen in the current pass, kept until startActivity meets the same intent
     * object among the plain starts.
     */
    private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
    /** For an activity started for a result: the activity that asked and the request code. */
    private final Map<Activity, Map.Entry<Activity, Integer>> callers = new IdentityHashMap<>();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final okhttp3.Dispatcher net = HttpClients.directClient().dispatcher();

    /**
     * Must run before launch, so that domainInUse already holds this backend's URL when the app
     * first reads its settings.
     */
    public Host() throws Exception {
        backend = Backend.start();
        AppPrefs.putString("domainInUse", backend.url());
    }

    /** Launches the manifest's launcher activity and runs until the app settles; returns the top activity. */
    public Activity launch() throws Exception {
        // An implicit intent scoped to the package; ours resolves it through the package manager
        // to the manifest's launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        startActivity(launcher);
        return settle();
    }

    /** Runs the app until nothing is left to do now, then lets up to 10 s of its own timers pass. */
    public Activity settle() throws Exception { return settle(Duration.ofSeconds(10)); }

    /**
     * Two clocks bound the loop: a 60 s wall-clock deadline, and a 300 ms quiet window that
     * restarts whenever anything happens. Only after the window passes is the looper's virtual
     * clock advanced, task by task, up to timers past the moment the app first went quiet. Example
     * with timers of 10 s: quiet at uptime 1000 ms gives end 11000; a task at 3000 is reached by
     * idling 2000 ms, and a task at 15000 ends the loop and stays pending.
     */
    public Activity settle(Duration timers) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000, quietUntil = System.currentTimeMillis() + 300;
        Duration end = Duration.ZERO;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            boolean busy = false;
            for (Intent i; (i = shadowApp.getNextStartedService()) != null; busy = true) startService(i);
            // Drained before the plain starts so that startActivity can find the request code of
            // the intent it is about to start.
            for (ShadowActivity.IntentForResult r; (r = shadowApp.getNextStartedActivityForResult()) != null; ) forResult.add(r);
            for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; busy = true) startActivity(i);
            busy |= reap();
            // Any activity clears end, so the timers window is measured from the latest quiet
            // moment, not from the first.
            if (busy || networkBusy() || !main.isIdle()) {
                quietUntil = System.currentTimeMillis() + 300;
                end = Duration.ZERO;
                Thread.sleep(5);
            } else if (System.currentTimeMillis() < quietUntil) {
                Thread.sleep(10);
            } else {
                Duration now = Duration.ofMillis(android.os.SystemClock.uptimeMillis()), next = main.getNextScheduledTaskTime();
                if (end.isZero()) end = now.plus(timers);
                // A zero time means nothing is scheduled at all.
                if (next.isZero() || next.compareTo(end) > 0) break;
                // A task already due gets a zero-length idle, so it runs without moving the clock.
                main.idleFor(next.compareTo(now) > 0 ? next.minus(now) : Duration.ZERO); // the app's own timers: run the clock to the next
                Thread.sleep(1);
            }
        }
        // Reaching the deadline is not an error: the current top is returned either way.
        return top();
    }

    /** The activity on top (resumed), or null. */
    public Activity top() {
        // Scanning from the top skips finishing or destroyed entries that reap has not removed
        // yet.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Activity a = stack.get(k).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** The screen as a user sees it: the top activity's name and the texts of its visible views (and of a dialog shown over it). */
    public String screen() {
        Activity a = top();
        StringBuilder b = new StringBuilder(a == null ? "(no activity)" : a.getClass().getSimpleName());
        // Only views that are shown contribute; texts prunes hidden subtrees.
        if (a != null) texts(a.getWindow().getDecorView(), b);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), b.append("\n[dialog]"));
        return b.toString();
    }

    /** The user's answer to the top activity's last permission request (the system dialog the host cannot show). */
    public Activity answerPermissions(boolean grant) throws Exception {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well makes later permission checks agree with the
        // answer; a denial grants nothing and revokes nothing.
        if (grant) shadowOf(app).grantPermissions(r.requestedPermissions);
        // The callback is called directly because no system permission dialog is shown; settle
        // then runs whatever the app does in response.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        return settle();
    }

    /** A launch of a process with no data loaded and the privacy terms accepted, through to the main screen. */
    public MainActivity launchToMain() throws Exception {
        // Clearing the loaded flag makes the launch screen load again as in a new process, and the
        // stored acceptance keeps the consent step out of the way.
        AppData.instance.isAppDataLoaded = false;
        AppPrefs.putString("privacy_accepted", "true");
        Activity a = launch();
        // A permission asked on the launch screen is granted; any other stop fails the assertion
        // with the screen text as its message.
        if (!(a instanceof MainActivity) && shadowOf(a).getLastRequestedPermission() != null) a = answerPermissions(true);
        org.junit.Assert.assertTrue(screen(), a instanceof MainActivity);
        return (MainActivity) a;
    }

    public void close() { backend.stop(); }

    /**
     * Depth-first, so texts come in view-tree order; an empty TextView adds nothing.
     */
    private static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), b);
    }

    /** A call of the app's OkHttp clients (one shared dispatcher) is queued or running; OkHttp also names its thread after the URL meanwhile. */
    private boolean networkBusy() {
        if (net.runningCallsCount() + net.queuedCallsCount() > 0) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("OkHttp http")) return true;
        return false;
    }

    /**
     * Returns the component when the intent resolves into this package; otherwise, including when
     * nothing resolves at all, records the intent in outside and returns null, which callers take
     * as nothing to start.
     */
    private ComponentName ours(Intent i, boolean activity) {
        ComponentName c = i.getComponent();
        if (c == null) {
            ResolveInfo r = activity ? app.getPackageManager().resolveActivity(i, 0) : app.getPackageManager().resolveService(i, 0);
            if (r != null) c = activity ? new ComponentName(r.activityInfo.packageName, r.activityInfo.name)
                    : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        if (c != null && c.getPackageName().equals(app.getPackageName())) return c;
        outside.add(i);
        return null;
    }

    private void startActivity(Intent i) throws Exception {
        ShadowActivity.IntentForResult asked = null;
        for (ShadowActivity.IntentForResult r : forResult) if (r.intent == i && r.requestCode >= 0) asked = r;
        forResult.removeIf(r -> r.intent == i);
        ComponentName c = ours(i, true);
        Activity below = top();
        if (c == null) return;
        // The activity below is stopped only when the new one is ours; an outside intent leaves it
        // resumed, since no browser or chooser is run.
        if (below != null) { stack.get(indexOf(below)).pause().stop(); stopped.add(below); }
        // The copy with an explicit component leaves the app's own intent untouched, and setup
        // runs create through resume.
        ActivityController<? extends Activity> started = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), new Intent(i).setComponent(c));
        stack.add(started.setup());
        // The caller is taken to be the activity that was on top, because the recorded request
        // does not name the activity that asked.
        if (asked != null && below != null) callers.put(started.get(), new AbstractMap.SimpleEntry<>(below, asked.requestCode));
    }

    private void startService(Intent i) throws Exception {
        ComponentName c = ours(i, false);
        if (c == null) return;
        ServiceController<? extends Service> s = services.get(c.getClassName());
        // Created once with the first intent; later starts reach only the start command.
        if (s == null) services.put(c.getClassName(), s = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), i).create());
        s.withIntent(i).startCommand(0, services.size());
    }

    /** Destroys finishing activities, hands their results to the activity that asked, and resumes the one back on top. */
    private boolean reap() {
        boolean did = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (!a.isFinishing() || a.isDestroyed()) continue;
            // An activity that finished while on top was never stopped, so it is paused and
            // stopped here; one finished while covered was already stopped and only leaves the
            // set.
            if (!stopped.remove(a)) c.pause().stop();
            Map.Entry<Activity, Integer> caller = callers.remove(a);
            // Delivered before destroy, while the finishing activity's result code and data can
            // still be read.
            if (caller != null) shadowOf(caller.getKey()).callOnActivityResult(caller.getValue(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            c.destroy();
            stack.remove(c);
            did = true;
        }
        Activity top = top();
        // Restart and resume happen only when the new top was stopped, that is, when an activity
        // started over it has been removed.
        if (top != null && stopped.remove(top)) stack.get(indexOf(top)).restart().resume();
        return did;
    }

    private int indexOf(Activity a) {
        for (int k = 0; k < stack.size(); k++) if (stack.get(k).get() == a) return k;
        return -1;
    }
}
