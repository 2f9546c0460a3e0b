package com.daltedex.presentation;

import static com.daltedex.test.LoopServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.daltedex.noah.ararat.AraratDatabase;
import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.PresentationService;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.RegistrationIntentService;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.test.Sdk;
import com.daltedex.utils.Venus;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * Starts the SDK as a host does (the facade's initialize, which starts the presentation engine
 * through Venus.startNoah) against the backend stand-in serving the rules of
 * src/test/resources/presentation/RULES/Presentation (where "http://stub/" names the stand-in), and plays the system's part of starting the
 * services the SDK asks for.
 */
public final class Engine implements AutoCloseable {
    public final Application ctx = RuntimeEnvironment.getApplication();
    public final StubServer server;
    public DalteDexPhoneService service;
    private ServiceController<PresentationService> controller;
    private ServiceController<RegistrationIntentService> registration;
    private boolean stopped;

    public Engine(String rules) throws Exception {
        resetSingletons();
        server = StubServer.start(0);
        // the rules, with "http://stub/" naming this stand-in
        File dir = java.nio.file.Files.createTempDirectory("ararat").toFile();
        String xml = new String(java.nio.file.Files.readAllBytes(
                new File("src/test/resources/presentation/" + rules + "/Presentation").toPath()), "UTF-8");
        java.nio.file.Files.write(new File(dir, "Presentation").toPath(),
                xml.replace("http://stub/", "http://127.0.0.1:" + server.port() + "/").getBytes("UTF-8"));
        server.host.araratDir = dir;
        Sdk.pointAt(server);
    }

    /** The facade's start; the engine then fetches its rules and the host shows what they offer. */
    public Engine startSdk() throws Exception {
        service = Sdk.start(server, "13800138000");
        runServices();
        await(PresentationManager::isWorking);
        return this;
    }

    /** Waits until the rules in force hold fid (fetched and loaded). */
    public void awaitRules(String fid) throws InterruptedException {
        await(() -> PresentationSystem.getInstance().getCurrentConfig().contains("fid=\"" + fid + "\""));
    }

    /** Creates and starts the services the SDK asked the system for, as the system would. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(ctx).getNextStartedService()) != null) {
            if (PresentationService.class.getName().equals(intent.getComponent().getClassName())) {
                if (controller == null) {
                    controller = Robolectric.buildService(PresentationService.class, intent).create();
                }
                controller.withIntent(intent).startCommand(0, 1);
            } else if (RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                if (registration == null) {
                    registration = Robolectric.buildService(RegistrationIntentService.class, intent).create();
                }
                registration.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The data channel's fetches so far. */
    public long fetches() {
        return server.requests.stream().filter(r -> r.startsWith("POST /notification_center/")).count();
    }

    /** The facade's deinitialize, which stops the engine. */
    public void stopSdk() {
        service.deinitialize();
        service = null;
        stopped = true;
    }

    @Override
    public void close() {
        if (service != null) {
            service.deinitialize();
        } else if (!stopped) {
            Venus.getInstance().deinitialize();
        }
        server.stop();
    }

    /** The engine's parts are one per process; each test starts on a new application. */
    private static void resetSingletons() throws Exception {
        if (PresentationSystem.getInstance() != null) {
            PresentationSystem.getInstance().stopWork();
        }
        clear(PresentationSystem.class, "sInstance");
        clear(DataChannel.class, "sInstance");
        clear(AraratDatabase.class, "sInstance");
        clear(Class.forName("com.daltedex.noah.ararat.Setting"), "mInstance");
        clear(PigeonRegistration.class, "sInstance");
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
