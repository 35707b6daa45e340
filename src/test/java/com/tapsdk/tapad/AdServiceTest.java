/*
 * Base class for ad SDK tests. serve() writes the given ads JSON to a temporary file, creates a
 * media folder and starts an AdServer on the port of the SDK's configured server URL, so the SDK's
 * requests reach these files. media() can be called only after serve(), because the folder exists
 * only from then on. The server is stopped after every test. await() drives the main looper while
 * background work finishes.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import adservice.AdServer;

/**
 * Starts the ad service stand-in at the address of the SDK's setting, on ads and media the test writes.
 */
public abstract class AdServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final String base = context.getString(R.string.tapad_server_url);
    private AdServer server;
    private File media;

    /** Serves the ads of a JSON array; "BASE" in it stands for the service's address. */
    protected void serve(String adsJson) throws IOException {
        File ads = folder.newFile();
        Files.write(ads.toPath(), adsJson.replace("BASE", base).getBytes(StandardCharsets.UTF_8));
        media = folder.newFolder();
        // Only the port is taken from the configured URL.
        server = new AdServer(URI.create(base).getPort(), ads, media);
    }

    protected void media(String name, byte[] bytes) throws IOException {
        Files.write(new File(media, name).toPath(), bytes);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 5000 ms. Each pass runs pending main-looper tasks, then sleeps 20 ms so
        // that background threads can make progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false when the deadline passes.
        assertTrue(condition.getAsBoolean());
    }
}
