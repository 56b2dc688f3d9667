/*
 * Tests that DownloadExtension, given a Groovy closure shaped like a build script's download
 * block, copies a source URL to its destination. A source that cannot be read must fail with
 * IllegalStateException and the extension's own message. Project and Logger are dynamic proxies
 * that answer only the build directory and the logger.
 */
package de.undercouch.gradle.tasks.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import groovy.lang.Closure;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.junit.Test;

/** Plays Gradle's part: a build script's {@code download { src ...; dest ... }} block. */
public class DownloadExtensionTest {
    private final File buildDir = new File("target/download-test");

    private Project project() {
        // Every method returning boolean, such as the isXxxEnabled checks, answers false, and
        // every other method answers null.
        Logger logger = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Logger.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        return (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Project.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getBuildDir": return buildDir;
                        case "getLogger": return logger;
                        default: return null;
                    }
                });
    }

    private Closure<Object> block(final Object src, final File dest) {
        return new Closure<Object>(this) {
            public Object doCall() throws Exception {
                // The closure body works on its delegate, which it expects to be the DownloadSpec
                // that configure hands it, as in a build script.
                DownloadSpec spec = (DownloadSpec) getDelegate();
                spec.src(src);
                spec.dest(dest);
                return null;
            }
        };
    }

    @Test
    public void downloadBlockCopiesTheSourceToDest() throws Exception {
        File src = new File(buildDir, "src.bin");
        src.getParentFile().mkdirs();
        byte[] bytes = new byte[4096];
        // Casting i * 31 to byte gives a varying pattern (i = 9 gives 279, stored as 23), so a
        // truncated or reordered copy fails the comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(src.toPath(), bytes);
        File dest = new File(buildDir, "out/copy.bin");
        // The destination is deleted first, so a copy left by an earlier run cannot make the test
        // pass.
        dest.delete();

        // The source is a file: URL, so the download needs no network.
        new DownloadExtension(project()).configure(block(src.toURI().toURL(), dest));

        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void unreadableSourceFailsWithTheExtensionsMessage() throws Exception {
        File missing = new File(buildDir, "no-such-file.bin");
        try {
            new DownloadExtension(project()).configure(block(missing.toURI().toURL(), new File(buildDir, "x.bin")));
            fail("expected a failure");
        } catch (IllegalStateException e) {
            // The message checked is the extension's own, not that of the underlying error for the
            // missing file.
            assertEquals("Could not download file", e.getMessage());
        }
    }
}
