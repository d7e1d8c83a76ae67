package com.fensavik.app;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Runs stubs/server.py, fresh from its seed, on the port that server_url names, for one test.
 */
public class StandInServer extends ExternalResource {

    private Process process;

    @Override
    protected void before() throws Exception {
        File files = Files.createTempDirectory("standin-files").toFile();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", "8765", "--files", files.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // A successful connect means the server is listening; the socket is closed at once.
            // Polling gives up after ten seconds or when the process has exited.
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("stand-in server did not start", notYet);
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * Stops the server, as when the phone cannot reach it.
     */
    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
