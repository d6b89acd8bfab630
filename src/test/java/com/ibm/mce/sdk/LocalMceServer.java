package com.ibm.mce.sdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A local stand-in for the MCE server (records each request, answers by path end), and job running. */
public class LocalMceServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalMceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] answer = {"200", "{}"};
            for (Map.Entry<String, String[]> entry : answers.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    answer = entry.getValue();
                }
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            int code = Integer.parseInt(answer[0]);
            exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
            if (code != 204) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public void answer(String pathEnd, int code, String body) {
        answers.put(pathEnd, new String[]{String.valueOf(code), body});
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the job MceJobService has pending for jobClass as the JobScheduler would, and waits for its end. */
    public static void runJob(Context context, Class<?> jobClass) throws Exception {
        MceJobService service = startJob(context, jobClass);
        waitFor(() -> shadowOf(service).getIsJobFinished());
    }

    public static MceJobService startJob(Context context, Class<?> jobClass) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(jobClass.getName().hashCode());
        if (job == null) {
            throw new AssertionError("No pending job " + jobClass.getName());
        }
        scheduler.cancel(job.getId());
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(android.os.PersistableBundle.class, job.getExtras()),
                ClassParameter.from(android.os.Bundle.class, null),
                ClassParameter.from(android.content.ClipData.class, null), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null), ClassParameter.from(android.net.Network.class, null));
        MceJobService service = Robolectric.buildService(MceJobService.class).create().get();
        service.onStartJob(params);
        return service;
    }
}
