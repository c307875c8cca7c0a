/*
 * Loads the system partition's build.prop into a Properties table on each open() call and answers
 * key lookups with a caller-supplied default.
 */
package com.fendenor.idocleaner.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
    private final Properties props = new Properties();

    private BuildProp() throws IOException {
        // The stream is closed in finally even when load throws; a missing file makes the
        // constructor, and so open(), throw IOException.
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            this.props.load(in);
        } finally {
            in.close();
        }
    }

    public static BuildProp open() throws IOException {
        return new BuildProp();
    }

    public String getProperty(String key, String defaultValue) {
        return this.props.getProperty(key, defaultValue);
    }
}
