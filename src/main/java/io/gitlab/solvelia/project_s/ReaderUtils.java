/*
 * Small helpers for the library screen: size conversion by the display density, and whether a
 * book's file is missing.
 */
package io.gitlab.solvelia.project_s;

import android.content.Context;
import android.content.res.Resources;

import app.reader.ui.SizeUnit;

import java.io.File;

public final class ReaderUtils {
   public static float convert(float value, SizeUnit from, SizeUnit to) {
      float density = Resources.getSystem().getDisplayMetrics().density;
      float px = from == SizeUnit.DP ? value * density : value;
      return to == SizeUnit.DP ? px / density : px;
   }

   // True when the book's file (the archive, for an archive entry) is no longer there.
   public static boolean isBookFileMissing(Context context, BookInfo book) {
      return !new File(book.getFileInfo().getPathName()).exists();
   }
}
