/*
 * Holds one record's values as plain mutable public fields, most of them also reachable through a
 * getter and setter pair. No method checks or changes anything: a setter stores its argument as
 * given and the matching getter returns it unchanged, so direct field access and the accessors
 * always see the same value. Nothing assigns starting values, so unset ints read as 0 and unset
 * Strings as null.
 */
package dev.andro.voice.creator.classes;

public class HelpClass {

    public int id;
    public int status;
    public int note_id;
    public int font_pos;
    public int language_pos;
    public int text_size;
    public int voice_note_id;

    /**
     * row_id is the only field with no getter or setter, so callers reach it only through the
     * field itself; being a long, it starts at 0.
     */
    public long row_id;

    public String voice_command;
    public String action;
    public String language;
    public String note_font;
    public String text_color;
    public String file_name;
    /**
     * These three share one declaration, and their accessor names differ from the field names; for
     * example, getVoiceFileDesc reads voice_description.
     */
    public String voice_file_name, voice_file_path, voice_description;

    public String getVoice_command() {
        return voice_command;
    }

    public void setVoice_command(String voice_command) {
        this.voice_command = voice_command;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessor names drop the field's underscores (getNoteID reads note_id), so rename both sides
     * together to keep each pair matched.
     */
    public int getNoteID() {
        return note_id;
    }

    public void setNoteID(int note_id) {
        this.note_id = note_id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getLanguagePos() {
        return language_pos;
    }

    public void setLanguagePos(int language_pos) {
        this.language_pos = language_pos;
    }

    public int getFontPos() {
        return font_pos;
    }

    /**
     * The parameter is named pos but is stored in font_pos.
     */
    public void setFontPos(int pos) {
        this.font_pos = pos;
    }

    public String getNoteFont() {
        return note_font;
    }

    public void setNoteFont(String note_font) {
        this.note_font = note_font;
    }

    public String getTextColor() {
        return text_color;
    }

    public void setTextColor(String text_color) {
        this.text_color = text_color;
    }

    public int getTextSize() {
        return text_size;
    }

    public void setTextSize(int text_size) {
        this.text_size = text_size;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    public int getVoiceNoteID() {
        return voice_note_id;
    }

    public void setVoiceNoteID(int voice_note_id) {
        this.voice_note_id = voice_note_id;
    }

    public String getVoiceFileName() {
        return voice_file_name;
    }

    public void setVoiceFileName(String voice_file_name) {
        this.voice_file_name = voice_file_name;
    }

    public String getVoiceFilePath() {
        return voice_file_path;
    }

    public void setVoiceFilePath(String voice_file_path) {
        this.voice_file_path = voice_file_path;
    }

    public String getVoiceFileDesc() {
        return voice_description;
    }

    public void setVoiceFileDesc(String voice_description) {
        this.voice_description = voice_description;
    }

}
