/*
 * A plain Java stand-in for the native reading engine's binding (the engine is a renderer and is
 * not rebuilt): lists a folder, reads a zip archive's file entries and takes a fonts folder.
 */
package io.gitlab.solvelia.project_s;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CREngineNGBinding {
    public static final Companion Companion = new Companion();
    /**
     * The fonts folder last taken by initFontsFromDir.
     */
    public File fontsDir;

    public File[] listFiles(File dir) {
        return dir.listFiles();
    }

    /**
     * True when the folder holds font files; the folder is then remembered.
     */
    public boolean initFontsFromDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"))) {
                this.fontsDir = dir;
                return true;
            }
        }
        return false;
    }

    public static final class Companion {
        /**
         * The archive's file entries (folders left out); empty when it cannot be read.
         */
        public ArrayList<ZipEntry> getArchiveItems(String zipPath) {
            ArrayList<ZipEntry> list = new ArrayList<>();
            try (ZipFile zip = new ZipFile(zipPath)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    if (!e.isDirectory()) {
                        list.add(e);
                    }
                }
            } catch (IOException e) {
                list.clear();
            }
            return list;
        }
    }
}
