package dev.synevia.amenus;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gives each test a fresh stand-in server with aMenus enabled, in its own folder.
 */
abstract class ServerTest {

    @TempDir
    Path folder;
    TestServer test;

    @BeforeEach
    void startServer() throws Exception {
        test = new TestServer(folder);
    }

    @AfterEach
    void stopServer() {
        test.close();
    }
}
