/*
 * File helpers of the library jobs: a picked document's file or stream path, saving a book's bytes
 * into the library folder under a free name, and a content's SHA-256 fingerprint.
 */
package io.gitlab.solvelia.project_s;

import android.net.Uri;
import android.os.Parcel;

import androidx.documentfile.provider.DocumentFile;

import app.reader.ui.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BookFiles {
    public static final Logger log;

    static {
        Logger logger = new Logger();
        logger.tag = "bookfiles";
        log = logger;
    }

    /**
     * The document's file for a file:// document, otherwise null.
     */
    public static File getFile(DocumentFile doc) {
        Uri uri = doc.getUri();
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }

    /**
     * The document's provider and path, ending with its display name: for example
     * "com.android.externalstorage.documents/document/primary:Books/a.fb2".
     */
    public static String getStreamPath(DocumentFile doc) {
        Uri uri = doc.getUri();
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        String name = doc.getName();
        if (name != null && !path.endsWith("/" + name)) {
            path = path + "/" + name;
        }
        return uri.getAuthority() != null ? uri.getAuthority() + path : path;
    }

    /**
     * Writes the stream into dstDir under the book's file name, or name-1.ext, name-2.ext, ... when
     * taken, and returns a copy of the book whose file is the new one (fingerprint kept); null when
     * writing fails.
     */
    public static BookInfo saveBookData(File dstDir, BookInfo book, InputStream stream) {
        String name = book.getFileInfo().getFileName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File dst = new File(dstDir, name);
        for (int n = 1; dst.exists(); n++) {
            dst = new File(dstDir, base + "-" + n + ext);
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            log.error("failed to write " + dst + ": " + e);
            dst.delete();
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            book.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            BookInfo saved = BookInfo.CREATOR.createFromParcel(parcel);
            FileInfo fileInfo = new FileInfo(dst);
            fileInfo.setFingerprint(book.getFileInfo().getFingerprint());
            saved.setFileInfo(fileInfo);
            return saved;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The SHA-256 of the stream's bytes as lower-case hex.
     */
    public static String calcSHA256(InputStream stream) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
