package com.pridalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: starts an activity, and whenever the app starts another one,
 * starts that one in turn, as Android would, until the app rests. A finished activity leaves the
 * stack and hands its result to the one that started it. A job the app schedules is started, as
 * the system's job scheduler would start it.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private final Set<Integer> jobs = new HashSet<>();

    /** Starts the launcher activity that the manifest names, as a tap on the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        push(intent);
        return rest();
    }

    /**
     * Runs the main thread for the given time, then starts what the app started, until it rests.
     * An intent for another app (the home screen, a browser) leaves the app as it is. The main
     * thread's interrupt flag, which Android's looper ignores, is cleared after each run.
     */
    public Activity rest(Duration time) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(time);
            Thread.interrupted();
            popFinished();
            startJobs();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() != null) {
                push(next);
            }
        }
        return top();
    }

    public Activity rest() {
        return rest(Duration.ofSeconds(1));
    }

    /**
     * Runs the main thread while the app's background work (AsyncTask, Glide, ffmpeg, sockets)
     * goes on, until done holds; false after 10 s. The main thread's interrupt flag, which
     * Android's looper ignores (MessageActivity.startLastSeenRefresh sets it), is cleared first.
     */
    public static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.interrupted();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void startJobs() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (jobs.add(job.getId())) {
                try {
                    Class<? extends JobService> cls = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                    Robolectric.buildService(cls).create().get().onStartJob(null);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void push(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            requests.add(intent);
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void popFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            Intent request = requests.remove(i);
            boolean wasTop = i == stack.size();
            c.pause().stop().destroy();
            if (i > 0) {
                ShadowActivity finished = shadowOf(c.get());
                try {
                    shadowOf(stack.get(i - 1).get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                if (wasTop) {
                    stack.get(i - 1).start().resume();
                }
            }
        }
    }
}
