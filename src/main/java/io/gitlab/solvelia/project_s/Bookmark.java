/*
 * A reading position in a book: the engine's position (a character offset into the book's text),
 * the percent read in hundredths of a percent (5000 = 50 %), and when it was taken.
 */
package io.gitlab.solvelia.project_s;

public final class Bookmark {
   private int position;
   private int percent;
   private long timeStamp;

   public int getPosition() {
      return this.position;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public int getPercent() {
      return this.percent;
   }

   public void setPercent(int percent) {
      this.percent = percent;
   }

   public long getTimeStamp() {
      return this.timeStamp;
   }

   public void setTimeStamp(long timeStamp) {
      this.timeStamp = timeStamp;
   }
}
