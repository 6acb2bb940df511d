package com.zalvovik.hiperwebroutes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalvovik.hiperwebroutes.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocContentProviderTest extends AppTestSupport {

    private static final Uri TODOS = Uri.parse("content://com.database.hw_crew/todos");

    private static ContentValues crew(String email, String crew) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("crew", crew);
        return values;
    }

    @Test
    public void crewRowsAreInsertedReadUpdatedAndDeleted() {
        ContentResolver resolver = app.getContentResolver();
        Uri row = resolver.insert(TODOS, crew("nora@zalvo.example", "NC-01"));
        resolver.insert(TODOS, crew("ben@zalvo.example", "NB-01"));
        try (Cursor c = resolver.query(row, new String[]{"_id", "email", "crew"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(row.getLastPathSegment(), c.getString(0));
            assertEquals("nora@zalvo.example", c.getString(1));
            assertEquals("NC-01", c.getString(2));
            assertEquals(1, c.getCount());
        }

        ContentValues moved = new ContentValues();
        moved.put("crew", "NC-02");
        assertEquals(1, resolver.update(row, moved, "email = ?", new String[]{"nora@zalvo.example"}));
        assertEquals(0, resolver.update(row, moved, "email = ?", new String[]{"ben@zalvo.example"}));
        try (Cursor c = resolver.query(TODOS, null, "crew = ?", new String[]{"NC-02"}, null)) {
            assertEquals(1, c.getCount());
        }

        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(TODOS, new String[]{"email"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("ben@zalvo.example", c.getString(0));
            assertEquals(1, c.getCount());
        }
        assertThrows(IllegalArgumentException.class, () -> resolver.query(TODOS, new String[]{"password"}, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, crew("x", "y")));
    }
}
