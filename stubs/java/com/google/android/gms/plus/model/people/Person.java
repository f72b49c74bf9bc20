// Stand-in for Google+'s Person: the Google account of the stand-in device.
package com.google.android.gms.plus.model.people;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Person {
    private final String id, displayName;
    private final Image image;

    private Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    /**
     * The account set in the settings file (keys id, name, image), or null when its id is empty or the file is missing.
     * The file is the system property "stubs.google.account", else stubs/google-account.properties in the working directory.
     */
    public static Person fromSettings() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("stubs.google.account", "stubs/google-account.properties"))) {
            p.load(in);
        } catch (IOException e) {
            Log.w("Plus", "no account settings: " + e);
        }
        String id = p.getProperty("id", "").trim();
        return id.isEmpty() ? null : new Person(id, p.getProperty("name", ""), p.getProperty("image", ""));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
