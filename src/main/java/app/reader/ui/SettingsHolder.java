/*
 * Holder for the search panel's settings; the panel keeps a field of it and nothing reads it.
 */
package app.reader.ui;

public final class SettingsHolder {
}
