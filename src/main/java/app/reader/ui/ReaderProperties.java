/*
 * The reader's settings as string properties, kept between starts in SharedPreferences.
 */
package app.reader.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Properties;

/**
 * Every value is held as a string; typed reads go through getInt.
 */
public final class ReaderProperties extends Properties {
   public static final String PREFERENCES = "reader_settings";

   public static ReaderProperties load(Context context) {
      ReaderProperties properties = new ReaderProperties();
      SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
      for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
         // String.valueOf turns a preference of any stored type into its text form, and save
         // writes it back with putString, so after one save every key is stored as a string.
         properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
      }
      return properties;
   }

   public final void save(Context context) {
      SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
      for (String key : stringPropertyNames()) {
         // stringPropertyNames covers only entries whose key and value are both strings. apply
         // writes the preferences asynchronously.
         editor.putString(key, getProperty(key));
      }
      editor.apply();
   }

   public final int getInt(int defaultValue, String key) {
      // The default is used only when the key is absent; for example, a missing key with default
      // 12 reads as "12", then 12. A stored value that is not an integer throws
      // NumberFormatException.
      return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)));
   }

   public final void setInt(int value, String key) {
      setProperty(key, String.valueOf(value));
   }
}
