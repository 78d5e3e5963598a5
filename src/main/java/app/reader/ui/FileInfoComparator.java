/*
 * Orders a folder's entries for the file browser: folders first, by name; then files by the sort
 * order (name A-Z, size smallest first, or date newest first), ties by name.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.FileInfo;

import java.util.Comparator;

public final class FileInfoComparator implements Comparator<FileInfo> {
   public static final int SORT_BY_NAME = 0;
   public static final int SORT_BY_SIZE = 1;
   public static final int SORT_BY_DATE = 2;
   public final int sortOrder;

   public FileInfoComparator(int sortOrder) {
      this.sortOrder = sortOrder;
   }

   @Override
   public int compare(FileInfo a, FileInfo b) {
      if (a.isDirectory() != b.isDirectory()) {
         return a.isDirectory() ? -1 : 1;
      }
      int result = 0;
      if (!a.isDirectory()) {
         if (this.sortOrder == SORT_BY_SIZE) {
            result = Long.compare(a.getSize(), b.getSize());
         } else if (this.sortOrder == SORT_BY_DATE) {
            result = Long.compare(b.getCreateTime(), a.getCreateTime());
         }
      }
      return result != 0 ? result : a.getFileName().compareToIgnoreCase(b.getFileName());
   }
}
