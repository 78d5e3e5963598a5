/*
 * A book of the library: its file, the description read from it (title, authors, series, genres,
 * keywords, language), the reader's reading status and rating, and the last reading position.
 * Parcelable so screens can keep it in their state; equal when the files' paths with archive are.
 */
package io.gitlab.solvelia.project_s;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Equality and hashCode both rest on fileInfo alone, so two books with different ids, titles or
 * positions but the same file count as one in sets, maps and list lookups.
 */
public final class BookInfo implements Parcelable {
   /**
    * The ordinal of a ReadingStatus is what gets parcelled, so reordering or inserting constants
    * changes how earlier parcels read back.
    */
   public enum ReadingStatus { NONE, IN_READING, FINISHED, PLANNED }

   public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
      @Override
      public BookInfo createFromParcel(Parcel in) {
         // Fields are read in exactly the order writeToParcel writes them, and any change must be
         // made on both sides. Only the path with archive, size, create time and fingerprint of
         // the FileInfo travel through the parcel.
         FileInfo fileInfo = new FileInfo(in.readString());
         fileInfo.setSize(in.readLong());
         fileInfo.setCreateTime(in.readLong());
         fileInfo.setFingerprint(in.readString());
         BookInfo book = new BookInfo(fileInfo);
         book.id = in.readLong();
         book.title = in.readString();
         book.authors = in.createStringArrayList();
         book.series = in.readString();
         book.seriesNumber = in.readInt();
         book.genres = in.createStringArrayList();
         book.keywords = in.createStringArrayList();
         book.language = in.readString();
         book.readingStatus = ReadingStatus.values()[in.readInt()];
         book.rating = in.readInt();
         // A 1 or 0 flag comes before the three bookmark values; on 0 nothing more is read and
         // lastPosition stays null.
         if (in.readInt() != 0) {
            Bookmark position = new Bookmark();
            position.setPosition(in.readInt());
            position.setPercent(in.readInt());
            position.setTimeStamp(in.readLong());
            book.lastPosition = position;
         }
         return book;
      }

      @Override
      public BookInfo[] newArray(int size) {
         return new BookInfo[size];
      }
   };

   private long id;
   private FileInfo fileInfo;
   private String title;
   /**
    * The lists start empty rather than null, so authorsToString gives "" for a new book.
    */
   private ArrayList<String> authors = new ArrayList<>();
   private String series;
   private int seriesNumber;
   private ArrayList<String> genres = new ArrayList<>();
   private ArrayList<String> keywords = new ArrayList<>();
   private String language;
   /**
    * A new book is NONE until a status is set.
    */
   private ReadingStatus readingStatus = ReadingStatus.NONE;
   private int rating;
   private Bookmark lastPosition;

   public BookInfo(FileInfo fileInfo) {
      this.fileInfo = fileInfo;
   }

   public long getId() {
      return this.id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public FileInfo getFileInfo() {
      return this.fileInfo;
   }

   public void setFileInfo(FileInfo fileInfo) {
      this.fileInfo = fileInfo;
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Returns the book's own list, not a copy, so changes to it change the book.
    */
   public ArrayList<String> getAuthors() {
      return this.authors;
   }

   public void setAuthors(ArrayList<String> authors) {
      this.authors = authors;
   }

   /**
    * Example: authors ["A", "B"] with separator ", " give "A, B".
    */
   public String authorsToString(String separator) {
      return TextUtils.join(separator, this.authors);
   }

   public String getSeries() {
      return this.series;
   }

   public void setSeries(String series) {
      this.series = series;
   }

   public int getSeriesNumber() {
      return this.seriesNumber;
   }

   public void setSeriesNumber(int seriesNumber) {
      this.seriesNumber = seriesNumber;
   }

   /**
    * Example: series "Dune" with number 3 gives "Dune #3"; a number of 0 or less gives "Dune"; a
    * null or empty series gives "" whatever the number.
    */
   public String seriesToString() {
      if (this.series == null || this.series.isEmpty()) {
         return "";
      }
      return this.seriesNumber > 0 ? this.series + " #" + this.seriesNumber : this.series;
   }

   public ArrayList<String> getGenres() {
      return this.genres;
   }

   public void setGenres(ArrayList<String> genres) {
      this.genres = genres;
   }

   public ArrayList<String> getKeywords() {
      return this.keywords;
   }

   public void setKeywords(ArrayList<String> keywords) {
      this.keywords = keywords;
   }

   public String getLanguage() {
      return this.language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   public ReadingStatus getReadingStatus() {
      return this.readingStatus;
   }

   public void setReadingStatus(ReadingStatus readingStatus) {
      this.readingStatus = readingStatus;
   }

   public int getRating() {
      return this.rating;
   }

   public void setRating(int rating) {
      this.rating = rating;
   }

   public Bookmark getLastPosition() {
      return this.lastPosition;
   }

   public void setLastPosition(Bookmark lastPosition) {
      this.lastPosition = lastPosition;
   }

   @Override
   public int describeContents() {
      // Zero: the parcel holds no file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // The path with archive goes first, so createFromParcel can build the FileInfo before
      // anything else.
      out.writeString(this.fileInfo.getPathNameWA());
      out.writeLong(this.fileInfo.getSize());
      out.writeLong(this.fileInfo.getCreateTime());
      out.writeString(this.fileInfo.getFingerprint());
      out.writeLong(this.id);
      out.writeString(this.title);
      out.writeStringList(this.authors);
      out.writeString(this.series);
      out.writeInt(this.seriesNumber);
      out.writeStringList(this.genres);
      out.writeStringList(this.keywords);
      out.writeString(this.language);
      out.writeInt(this.readingStatus.ordinal());
      out.writeInt(this.rating);
      // The presence flag lets a null lastPosition round-trip as null instead of an empty
      // bookmark.
      out.writeInt(this.lastPosition != null ? 1 : 0);
      if (this.lastPosition != null) {
         out.writeInt(this.lastPosition.getPosition());
         out.writeInt(this.lastPosition.getPercent());
         out.writeLong(this.lastPosition.getTimeStamp());
      }
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof BookInfo && this.fileInfo.equals(((BookInfo)other).fileInfo);
   }

   @Override
   public int hashCode() {
      // Hashes the same field that equals compares, so equal books always land in the same hash
      // bucket.
      return this.fileInfo.hashCode();
   }

   @Override
   public String toString() {
      // String.valueOf of a book, as ItemGestureListener.positionIndex uses it on adapter items,
      // gives this path.
      return this.fileInfo.getPathNameWA();
   }
}
