/*
 * Declares the settings a download accepts: source and destination, request headers, credentials,
 * and the compress, overwrite, onlyIfNewer and quiet flags, each with a setter-style method and a
 * getter. src declares MalformedURLException, so implementations may reject a source that is not a
 * valid URL.
 */
package de.undercouch.gradle.tasks.download;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

public interface DownloadSpec {
    void compress(boolean compress);

    void dest(Object dest);

    File getDest();

    String getHeader(String key);

    Map<String, String> getHeaders();

    String getPassword();

    Object getSrc();

    String getUsername();

    void header(String key, String value);

    void headers(Map<String, String> headers);

    boolean isCompress();

    boolean isOnlyIfNewer();

    boolean isOverwrite();

    boolean isQuiet();

    void onlyIfNewer(boolean onlyIfNewer);

    void overwrite(boolean overwrite);

    void password(String password);

    void quiet(boolean quiet);

    void src(Object src) throws MalformedURLException;

    void username(String username);
}
