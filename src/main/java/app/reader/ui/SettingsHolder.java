/*
 * Holder for the search panel's settings; the panel keeps a field of it and nothing reads it yet.
 */
package app.reader.ui;

public final class SettingsHolder {
}
