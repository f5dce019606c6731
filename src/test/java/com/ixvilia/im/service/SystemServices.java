/*
 * Stands in for the system side of WebSocketService's life under Robolectric, where alarms never
 * fire and startService only records the intent. fireAlarm reads the intent of the app's scheduled
 * alarm and starts the service with it. deliverStarts replays the recorded startService intents
 * that target WebSocketService. Both go through start, which builds the service once per
 * Application. Start ids increase from 1, and the wall-clock time of the last start is kept so
 * later() can wait out the service's 2 s guard. The state is static, so one running service is
 * shared by every call within a test.
 */
package com.ixvilia.im.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * What Android does for the app's WebSocketService, which Robolectric leaves to the test: the
 * repeating alarm XApplication sets fires, and startService calls reach the one running service.
 */
public final class SystemServices {

    /**
     * Built on the first start in each Application; every later start goes to this same instance.
     */
    private static ServiceController<WebSocketService> service;
    /**
     * Compared by identity, so a new Application (a new test) leads to a new service.
     */
    private static Application owner;
    /**
     * The last id passed to startCommand, counting 1, 2, 3 … and back to 0 with each new service.
     */
    private static int startId;
    /**
     * System.currentTimeMillis() at the end of the last start, which is real time and not
     * Robolectric's clock.
     */
    private static long lastStart;

    private SystemServices() {
    }

    /** Fires XApplication's keep-alive alarm (creating the service the first time) and hands on later startService calls. */
    public static void fireAlarm() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Only peeked, not removed, so every later fireAlarm fires the same repeating alarm again.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        if (alarm == null) {
            throw new AssertionError("no alarm scheduled");
        }
        // Starts the service with the intent saved in the alarm's PendingIntent, as the alarm
        // firing would.
        start(shadowOf(alarm.operation).getSavedIntent());
    }

    /** Advances the clock 15 s (delayed posts come due) and fires the alarm again. */
    public static void nextAlarm() throws InterruptedException {
        // Runs main-looper tasks due in the next 15 s, such as the service's delayed posts, before
        // the alarm fires again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        later();
        fireAlarm();
    }

    /**
     * The service ignores a start within 2 s of the last one by the wall clock, which
     * Robolectric's clock does not move: lets that much real time pass since the last start.
     */
    public static void later() throws InterruptedException {
        // For example, with lastStart at 10000 and the clock at 11000, this sleeps 1100 ms. Once
        // more than 2100 ms have passed, max makes it 0.
        Thread.sleep(Math.max(0, lastStart + 2100 - System.currentTimeMillis()));
    }

    /** Runs every startService call the app made since, as Android would, on the running service. */
    public static int deliverStarts() {
        int n = 0;
        Intent next;
        // Each call takes one recorded intent off the queue, so a second deliverStarts sees only
        // starts made after the first.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            // Intents for other services are taken off as well but neither run nor counted.
            if (WebSocketService.class.getName().equals(next.getComponent().getClassName())) {
                start(next);
                n++;
            }
        }
        return n;
    }

    private static void start(Intent intent) {
        if (owner != app()) { // a new test, a new app process
            owner = app();
            // create() runs onCreate once; startCommand below then runs onStartCommand with the
            // intent.
            service = Robolectric.buildService(WebSocketService.class, intent).create();
            startId = 0;
        }
        // Flags 0 and the next id, so the service sees ids 1, 2, 3 … as it would on Android.
        service.withIntent(intent).startCommand(0, ++startId);
        lastStart = System.currentTimeMillis(); // after the service noted its own start time
        // Runs what onStartCommand posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock pass (the service's 3 s pong check, 2 s start guard). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
