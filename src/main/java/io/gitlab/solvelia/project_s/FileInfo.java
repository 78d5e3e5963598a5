/*
 * A book file as the library knows it: a plain file, or an entry of a zip archive written as
 * "archive.zip@/entry/name.fb2" (the path "with archive"), with its size, time and content
 * fingerprint. Two FileInfo objects are equal when their paths with archive are.
 */
package io.gitlab.solvelia.project_s;

import java.io.File;

/**
 * Holds one book file's path, name, size, time and fingerprint. A string holding the archive
 * separator is split into archive path and entry name, and getPathNameWA joins them back, so that
 * joined string is the only key for equals and hashCode. The constructors read size and time from
 * disk only for plain files; the setters let a caller fill them in otherwise.
 */
public final class FileInfo {
   private static final String ARC_SEPARATOR = "@/";
   private String pathName;
   private String arcName;
   private String entryName;
   private String fileName;
   private boolean directory;
   private long size;
   private long createTime;
   private String fingerprint;

   public FileInfo(File f) {
      this.pathName = f.getAbsolutePath();
      this.fileName = f.getName();
      this.directory = f.isDirectory();
      this.size = f.length();
      this.createTime = f.lastModified();
   }

   public FileInfo(String pathNameWA) {
      // Only the first "@/" splits the string, and only after index 0. For example,
      // "a.zip@/dir/b.fb2" gives arcName "a.zip", entryName "dir/b.fb2" and fileName "b.fb2". A
      // string that starts with "@/" is read as a plain path.
      int pos = pathNameWA.indexOf(ARC_SEPARATOR);
      if (pos > 0) {
         this.arcName = pathNameWA.substring(0, pos);
         // For an entry, pathName is the archive's own path, and size, time and directory stay 0,
         // 0 and false until the setters fill them.
         this.pathName = this.arcName;
         this.entryName = pathNameWA.substring(pos + ARC_SEPARATOR.length());
         this.fileName = this.entryName.substring(this.entryName.lastIndexOf('/') + 1);
      } else {
         File f = new File(pathNameWA);
         // The path is kept as given, not made absolute as the File constructor does.
         this.pathName = pathNameWA;
         this.fileName = f.getName();
         this.directory = f.isDirectory();
         this.size = f.length();
         this.createTime = f.lastModified();
      }
   }

   public String getFileName() {
      return this.fileName;
   }

   public String getPathName() {
      return this.pathName;
   }

   public String getArcName() {
      return this.arcName;
   }

   public String getEntryName() {
      return this.entryName;
   }

   public boolean isArchiveEntry() {
      return this.entryName != null;
   }

   public String getPathNameWA() {
      return this.entryName != null ? this.arcName + ARC_SEPARATOR + this.entryName : this.pathName;
   }

   public boolean isDirectory() {
      return this.directory;
   }

   public long getSize() {
      return this.size;
   }

   public void setSize(long size) {
      this.size = size;
   }

   public long getCreateTime() {
      return this.createTime;
   }

   public void setCreateTime(long createTime) {
      this.createTime = createTime;
   }

   public String getFingerprint() {
      return this.fingerprint;
   }

   public void setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
   }

   @Override
   public boolean equals(Object other) {
      // Size, time and fingerprint play no part in equality.
      return other instanceof FileInfo && this.getPathNameWA().equals(((FileInfo)other).getPathNameWA());
   }

   @Override
   public int hashCode() {
      return this.getPathNameWA().hashCode();
   }
}
