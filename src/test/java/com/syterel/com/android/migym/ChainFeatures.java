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
 * Switches a chain's features as its back office does: the stand-in's cloud storage then serves
 * its chain database with these Chain_Features values, which the app takes on its database
 * refresh at the start. {@link #restore()} serves the stand-in's own copy again.
 */
public class ChainFeatures {
    private static final File ZIP = new File("stubs/backend/data/demogym/migym.sqlite.zip");

    /** Names and values in turn, e.g. serve("gamification_enabled", "true"). */
    public static void serve(String... namesAndValues) throws IOException {
        File db = File.createTempFile("chain", ".sqlite");
        String entry;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(ZIP))) {
            entry = in.getNextEntry().getName();
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            sql.execSQL("DELETE FROM Chain_Features WHERE feature_name = ?", new Object[] {namesAndValues[i]});
            sql.execSQL("INSERT INTO Chain_Features VALUES (?, ?)", new Object[] {namesAndValues[i], namesAndValues[i + 1]});
        }
        sql.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            Files.copy(db.toPath(), zip);
            zip.closeEntry();
        }
        db.delete();
        Host.backend().cloud.put("demogym", bytes.toByteArray());
    }

    public static void restore() throws IOException {
        Host.backend().cloud.put("demogym", Files.readAllBytes(ZIP.toPath()));
    }
}
