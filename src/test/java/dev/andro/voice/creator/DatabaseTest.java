/*
 * Drives DBHelper's voice command, note, voice note and event tables through insert, lookup,
 * update and delete calls, checking the row counts the helper returns. A new helper over the
 * Robolectric application is made before each test, and the size and index assertions assume every
 * table starts empty. Several lookups return one flat list of strings in which each row takes a
 * fixed number of slots, so their sizes and indexes are multiples of that width.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import dev.andro.voice.creator.classes.HelpClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * DBHelper's four tables, one test per table family.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private DBHelper db;

    @Before
    public void open() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void voiceCommands() {
        // The apostrophe in this name is stored and later matched, so the helper's queries cope
        // with a quote character inside a value.
        db.AddVoiceCommand("Don't stop", "play", 1);
        db.AddVoiceCommand("open camera", "camera", 0);
        assertTrue(db.CheckNameExist("Don't stop"));
        // Matching "OPEN Camera" and "Open Camera" against "open camera" shows CheckNameExist and
        // get_action ignore letter case.
        assertTrue(db.CheckNameExist("OPEN Camera"));
        assertFalse(db.CheckNameExist("close camera"));
        assertEquals("camera", db.get_action("Open Camera"));

        // Only the first command was added with 1 as its third argument, so get_id(1) selects
        // exactly that row.
        Cursor playing = db.get_id(1);
        assertEquals(1, playing.getCount());
        playing.moveToFirst();
        assertEquals("Don't stop", playing.getString(playing.getColumnIndex("voice_command")));
        playing.close();

        // Index 1 is the second command inserted, "open camera", as long as getAllHelp keeps
        // insertion order.
        int id = db.getAllHelp().get(1).id;
        db.UpdateContact(id, "open the camera");
        assertFalse(db.CheckNameExist("open camera"));
        assertTrue(db.CheckNameExist("open the camera"));
        // delete_command takes the id as text and returns the deleted-row count, leaving one of
        // the two commands.
        assertEquals(1, (int) db.delete_command(String.valueOf(id)));
        assertEquals(1, db.getAllHelp().size());
    }

    @Test
    public void notes() {
        db.insertNote("en", 0, "sans", 1, "#000000", 14, "a.txt");
        db.insertNote("fr", 1, "serif", 2, "#ffffff", 18, "b.txt");
        List<HelpClass> a = db.getAllNotes("a.txt");
        assertEquals(1, a.size());
        assertEquals("en", a.get(0).language);
        assertEquals(14, a.get(0).text_size);
        // Each note fills eight slots, with its language second and its file name last: two notes
        // give 16, with "en" at 1 and "b.txt" at 15, and the one note left after the delete gives
        // 8.
        ArrayList<String> flat = db.get_array_profile();
        assertEquals(16, flat.size());
        assertEquals("en", flat.get(1));
        assertEquals("b.txt", flat.get(15));

        // update_data and update_filename find the note by its file name and return the number of
        // rows changed.
        assertEquals(1, db.update_data("de", 2, "mono", 3, "#ff0000", 20, "a.txt"));
        assertEquals("de", db.getAllNotes("a.txt").get(0).language);
        assertEquals(1, db.update_filename("a.txt", "c.txt"));
        assertFalse(db.checkFileExist("a.txt"));
        assertTrue(db.checkFileExist("c.txt"));
        assertEquals(1, (int) db.deleteNote("c.txt"));
        assertFalse(db.checkFileExist("c.txt"));
        assertEquals(8, db.get_array_profile().size());
    }

    @Test
    public void voiceNotes() {
        db.insertVoiceNote("one", "/notes/one.mp3", "first");
        db.insertVoiceNote("two", "/notes/two.mp3", "second");
        HelpClass one = db.getAllVoiceNote("/notes/one.mp3").get(0);
        assertEquals("one", one.voice_file_name);
        assertEquals("first", one.voice_description);
        // Each voice note fills four slots, with its path third and its description last: two
        // notes give 8, with the first path at 2 and "second" at 7, and one note gives 4.
        ArrayList<String> flat = db.get_array_voice();
        assertEquals(8, flat.size());
        assertEquals("/notes/one.mp3", flat.get(2));
        assertEquals("second", flat.get(7));

        // update_voicenote finds the note by name and replaces its path and description, and
        // update_voice_filename also renames it.
        assertEquals(1, db.update_voicenote("one", "/notes/one2.mp3", "changed"));
        assertFalse(db.checkVoicePathExist("/notes/one.mp3"));
        assertEquals("changed", db.getAllVoiceNote("/notes/one2.mp3").get(0).voice_description);
        assertEquals(1, db.update_voice_filename("one", "uno", "/notes/uno.mp3", "renamed"));
        assertTrue(db.checkVoicePathExist("/notes/uno.mp3"));
        assertEquals(1, (int) db.deleteVoiceNote("/notes/uno.mp3"));
        assertFalse(db.checkVoicePathExist("/notes/uno.mp3"));
        assertEquals(4, db.get_array_voice().size());
    }

    @Test
    public void raisingTheVersionMakesTheTablesAgain() {
        db.AddVoiceCommand("open camera", "camera", 0);
        // Calling onUpgrade with a higher version drops the stored command, and the table accepts
        // new rows right after.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.CheckNameExist("open camera"));
        db.AddVoiceCommand("open camera", "camera", 0);
        assertEquals("camera", db.get_action("open camera"));
    }

    @Test
    public void events() {
        // insert_event returns a positive row id, and its first argument is the event id that
        // delete_event later takes as text.
        assertTrue(db.insert_event(7, 1, "Gig", "2024-05-01", "20:00", "22:00", "club") > 0);
        db.insert_event(8, 1, "Studio", "2024-05-02", "10:00", "12:00", "mixing");
        assertTrue(db.checkEventExist("2024-05-01"));
        assertFalse(db.checkEventExist("2024-06-01"));
        Cursor day = db.get_event("2024-05-01");
        assertEquals(1, day.getCount());
        day.moveToFirst();
        assertEquals("Gig", day.getString(day.getColumnIndex("event_name")));
        day.close();

        assertEquals(1, db.update_create(7, 1));
        day = db.get_event("2024-05-01");
        day.moveToFirst();
        assertEquals(1, day.getInt(day.getColumnIndex("status")));
        day.close();
        // Each event fills seven slots starting with its id: two events give 14, with "7" at 0 and
        // the second event's name "Studio" at 7 + 2 = 9, and one event gives 7.
        ArrayList<String> flat = db.getall_event_array();
        assertEquals(14, flat.size());
        assertEquals("7", flat.get(0));
        assertEquals("Studio", flat.get(9));

        assertEquals(1, (int) db.delete_event("7"));
        assertFalse(db.checkEventExist("2024-05-01"));
        assertEquals(7, db.getall_event_array().size());
    }
}
