/*
 * Loads a book's cover for the library list: the cover data stored with the book is read and
 * decoded on the background thread, and the callback gets the Drawable on the UI thread (a plain
 * placeholder when the book has no cover).
 */
package app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;

import kotlin.jvm.functions.Function1;

public final class CoverLoader {
   public final Context context;

   public CoverLoader(Context context) {
      this.context = context;
   }

   public final void loadCover(BookInfo book, int width, int height, Function1 callback) {
      BackgroundThread.instance().postBackground(() -> {
         byte[] data = LibraryDatabase.get(this.context).loadCover(book);
         Bitmap bitmap = null;
         if (data != null) {
            // Decoded at the largest power-of-two reduction that still covers width x height.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                  && options.outHeight / (options.inSampleSize * 2) >= height) {
               options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
         }
         Drawable cover = bitmap != null ? new BitmapDrawable(this.context.getResources(), bitmap)
               : ContextCompat.getDrawable(this.context, R.drawable.library_cover_placeholder);
         BackgroundThread.instance().postOnUiThread(() -> callback.invoke(cover), 0L);
      }, 0L);
   }
}
