/*
 * A bound service that runs `Job` objects on a shared thread pool, one `AsyncTask` per job. Each
 * task is kept in a static synchronized list. The static helpers `addJob`, `removeJob`, `retryJob`
 * and `getJobsByGroup` each bind with `BIND_AUTO_CREATE`, do one operation in `onServiceConnected`
 * on the main thread, then unbind. `attach` instead keeps a binding for the life of a UI and drops
 * it on stop. Entries leave the list only through `dequeue`, so a finished job stays listed until
 * it is removed; `dequeue` calls `stopSelf` once the list is empty. Because the list is static, it
 * outlives any single service instance within the process.
 */
package com.lanviro.ugc;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import app.Callback;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ThreadPoolManager;
import com.miritix.app.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackgroundJobService extends Service {

    /**
     * A local binder, so callers in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        BackgroundJobService getService() {
            // Return this service so clients can call its public methods
            return BackgroundJobService.this;
        }
    }

    /**
     * The id and group appear in logs, and the group is what `getJobsByGroup` filters on.
     */
    public static interface Job{

        public String getId();
        public String getGroup();

        public void setId(String id);
        public void setGroup(String id);

        public void execute();
    }

    /**
     * Holds only id and group; `execute` does nothing, so real work comes from subclasses that
     * override it.
     */
    public static class BaseJob implements Job{

        String id;
        String group;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public void setGroup(String group) {
            this.group = group;
        }

        @Override
        public void execute() { }
    }

    /**
     * Runs one job in the background. The task never takes itself out of tasks; that only happens
     * through dequeue.
     */
    public class JobTask extends AsyncTask<Void, Void, Void>{

        private Job job;

        public JobTask(Job id){
            setJob(id);
        }

        @Override
        protected Void doInBackground(Void... params) {

            getJob().execute();

            return null;
        }

        public Job getJob() {
            return job;
        }

        private void setJob(Job job) {
            this.job = job;
        }
    }

    /**
     * Set true in `onCreate` and false in `onDestroy`, so it tells whether a service instance
     * currently exists.
     */
    private static boolean alive = false;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Each single call on the list takes its lock, so `add` and `remove` from different threads do
     * not interleave.
     */
    static List<JobTask> tasks = Collections.synchronizedList(new ArrayList<JobTask>());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        App.log().debug(this, "onCreate: %s", tasks.size());
        super.onCreate();
        alive = true;
    }

    @Override
    public void onDestroy() {
        // `tasks` is static, so jobs listed or still running survive this instance being
        // destroyed.
        App.log().debug(this, "onDestroy: %s", tasks.size());
        super.onDestroy();
        alive = false;
    }

    /**
     * Uses auto close with lifecycle scope
     */
    public static ServiceConnection<BackgroundJobService> attach(final FragmentActivity a, final UiLifecycleController ui){
        final Intent intent = new Intent(a, BackgroundJobService.class);
        final ServiceConnection<BackgroundJobService> sc = new ServiceConnection<>();
        // On the first stop while bound, this unbinds, clears the flag and removes itself; if the
        // service is not yet bound at stop, it stays registered and checks again on a later stop.
        ui.addLifecycleListener(new SimpleLifecycle(){
            @Override
            public void onStop(UiLifecycleController controller) {
                super.onStop(controller);
                if(sc.isBound()){
                    a.unbindService(sc);
                    sc.setBound(false);
                    ui.removeLifecycleListener(this);
                }
            }
        });

        // Returns at once; the connection only reaches the service after `onServiceConnected`
        // runs.
        a.bindService(intent, sc, Context.BIND_AUTO_CREATE);
        return sc;
    }

    /**
     * Binds only for the enqueue. With no other client bound, unbinding lets Android destroy the
     * service, while the task keeps running on the pool and stays in the static list.
     */
    public static void addJob(final Activity a, final BackgroundJobService.Job job){
        final Intent intent = new Intent(a, BackgroundJobService.class);
        App.log().debug(BackgroundJobService.class, "add job %s %s", job.getId(), job.getGroup());

        ServiceConnection<BackgroundJobService> sc = new ServiceConnection<BackgroundJobService>(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                super.onServiceConnected(name, service);
                App.log().debug(this, "enqueue job %s %s", job.getId(), job.getGroup());
                // `onServiceConnected` runs on the main thread, which `executeOnExecutor` inside
                // `enqueue` requires.
                getService().enqueue(job);
                a.unbindService(this);
            }
        };
        a.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    public static void getJobsByGroup(final Activity a, final String group, final Callback<ArrayList<Job>> cb){
        final Intent intent = new Intent(a, BackgroundJobService.class);
        App.log().debug(BackgroundJobService.class, "getJobsByGroup  %s", group);
        ServiceConnection<BackgroundJobService> sc = new ServiceConnection<BackgroundJobService>(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                super.onServiceConnected(name, service);
                App.log().debug(BackgroundJobService.class, "getJobsByGroup got service  %s %s", group, BackgroundJobService.tasks.size());
                ArrayList<Job> newList = new ArrayList<Job>();
                BackgroundJobService me = getService();

                // Jobs whose group equals `group` are collected; `group.equals` means a null
                // `group` argument throws here.
                for (Iterator<JobTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
                    JobTask j = iterator.next();
                    if(j.getJob()!=null && group.equals(j.getJob().getGroup())){
                        newList.add(j.getJob());
                    } else {
                        App.log().debug(BackgroundJobService.class, "getJobsByGroup dont match  %s %s", group, j.getJob().getGroup());
                    }
                }

                a.unbindService(this);
                // The caller gets a new list after unbinding, so later changes to `tasks` do not
                // show in it.
                cb.onResult(newList);

            }
        };

        a.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    /**
     * The task is listed before it starts, so `getJobsByGroup` sees it while it runs. An
     * `AsyncTask` runs only once, so each enqueue builds a new task.
     */
    public void enqueue(Job job){
        final JobTask task = new JobTask(job);
        App.log().debug(this,  "adding job %s %s", job.getId(), job.getGroup());
        tasks.add(task);
        task.executeOnExecutor(ThreadPoolManager.getThreadPool());
    }

    /**
     * Matches by identity, not by id, removes only the first match, and does not stop a task that
     * is already running.
     */
    protected void dequeue(Job job) {
        JobTask task = null;
        for (Iterator<JobTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
            JobTask j = iterator.next();
            if(j.getJob()==job){
                task = j;
                break;
            }
        }
        if(task!=null){
            tasks.remove(task);
        }
        if(tasks.size()==0){
            stopSelf();
        }
    }

    /**
     * Only drops the job's entry from the list; an `execute` already in progress carries on.
     */
    public static void removeJob(final Activity a, final BackgroundJobService.Job job){
        final Intent intent = new Intent(a, BackgroundJobService.class);
        App.log().debug(BackgroundJobService.class, "add job %s %s", job.getId(), job.getGroup());

        ServiceConnection<BackgroundJobService> sc = new ServiceConnection<BackgroundJobService>(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                super.onServiceConnected(name, service);
                App.log().debug(this, "deuque job %s %s", job.getId(), job.getGroup());
                getService().dequeue(job);
                a.unbindService(this);
            }
        };
        a.bindService(intent, sc, Context.BIND_AUTO_CREATE);

    }

    /**
     * Runs the same `Job` object again in a new task. The client is still bound when `dequeue`
     * empties the list, so its `stopSelf` does not destroy the service before `enqueue` runs.
     */
    public static void retryJob(final Activity a, final BackgroundJobService.Job job){
        final Intent intent = new Intent(a, BackgroundJobService.class);
        App.log().debug(BackgroundJobService.class, "retry job %s %s", job.getId(), job.getGroup());

        ServiceConnection<BackgroundJobService> sc = new ServiceConnection<BackgroundJobService>(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                super.onServiceConnected(name, service);
                App.log().debug(this, "deuque job %s %s", job.getId(), job.getGroup());
                getService().dequeue(job);
                getService().enqueue(job);
                a.unbindService(this);
            }
        };
        a.bindService(intent, sc, Context.BIND_AUTO_CREATE);

    }

}
