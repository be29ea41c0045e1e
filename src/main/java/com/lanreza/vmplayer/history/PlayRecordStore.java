package com.lanreza.vmplayer.history;

import com.lanreza.vmplayer.player.model.PlayingType;
import com.lanreza.vmplayer.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The play history, newest first, kept as a JSON array in the app file "play_history.json". It is
 * read on first use and written back after every change.
 */
public class PlayRecordStore {

    private static final String FILE_NAME = "play_history.json";

    private static List<PlayRecord> records;

    /**
     * Puts the record first. An older record with the same url is removed, and its saved position
     * moves to the new one.
     */
    public static synchronized void add(PlayRecord record) {
        PlayRecord old = find(record.url);
        if (old != null) {
            record.position = old.position;
            records.remove(old);
        }
        records.add(0, record);
        write();
    }

    /**
     * Stores the position (ms) under the url; a url without a record is ignored.
     */
    public static synchronized void save(String url, int position) {
        PlayRecord record = find(url);
        if (record != null) {
            record.position = position;
            write();
        }
    }

    /**
     * The saved position (ms) of the url, 0 when there is none.
     */
    public static synchronized int getPosition(String url) {
        PlayRecord record = find(url);
        return record != null ? record.position : 0;
    }

    private static PlayRecord find(String url) {
        if (records == null) read();
        for (PlayRecord record : records) {
            if (record.url.equals(url)) return record;
        }
        return null;
    }

    /**
     * A missing or unreadable file gives an empty history.
     */
    private static void read() {
        records = new ArrayList<PlayRecord>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(AppConfig.openInputFile(FILE_NAME), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) text.append(line);
            reader.close();
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PlayRecord record;
                if (item.has("type")) {
                    record = new PlayRecord(item.optString("name", null), item.getString("url"), PlayingType.valueOf(item.getString("type")));
                } else {
                    record = new PlayRecord(item.optString("name", null), item.getString("url"), item.getInt("duration"));
                }
                record.position = item.getInt("position");
                records.add(record);
            }
        } catch (Exception ex) {
            // No history yet.
        }
    }

    private static void write() {
        try {
            JSONArray array = new JSONArray();
            for (PlayRecord record : records) {
                JSONObject item = new JSONObject();
                item.put("name", record.name);
                item.put("url", record.url);
                item.put("duration", record.duration);
                if (record.type != null) item.put("type", record.type.name());
                item.put("position", record.position);
                array.put(item);
            }
            OutputStream out = AppConfig.openOutputFile(FILE_NAME);
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
