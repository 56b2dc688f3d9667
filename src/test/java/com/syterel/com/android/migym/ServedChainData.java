package com.syterel.com.android.migym;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The chain database the stand-in's cloud storage serves (the app downloads it at start), changed
 * for one test: change() before Host.launch(), restore() after the test.
 */
public final class ServedChainData {
    private static final File ZIP = new File("stubs/backend/data/demogym/migym.sqlite.zip");

    private ServedChainData() {
    }

    /** Serves the stand-in's copy with this statement applied. */
    public static void change(String sql, Object... args) throws IOException {
        File db = File.createTempFile("chain", ".sqlite");
        String entry;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(ZIP))) {
            entry = in.getNextEntry().getName();
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(sql, args);
        database.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(entry));
            Files.copy(db.toPath(), out);
        }
        db.delete();
        Host.backend().cloud.put("demogym", zip.toByteArray());
    }

    /** Serves the stand-in's own copy again. */
    public static void restore() throws IOException {
        Host.backend().cloud.put("demogym", Files.readAllBytes(ZIP.toPath()));
    }
}
