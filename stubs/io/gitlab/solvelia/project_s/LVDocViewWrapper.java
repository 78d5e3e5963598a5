/*
 * A plain Java stand-in for the native reading engine's document view (the engine is a renderer
 * and is not rebuilt). It opens one book at a time, a plain file or a "zip@/entry": an FB2 file's
 * description, body text, contents and cover are read from its XML; any other file is its text as
 * is, with no title. The text is laid out in lines of a fixed number of characters (10 px each,
 * 20 px a line, from the size set by resize less the page insets; 40 x 20 with no size set), and
 * pages are runs of that many lines. Positions are character offsets into the text.
 */
package io.gitlab.solvelia.project_s;

import android.util.Xml;

import app.reader.ui.DocCommand;
import insets.InsetValues;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

public final class LVDocViewWrapper {
    private static final int CHAR_WIDTH = 10;
    private static final int LINE_HEIGHT = 20;

    private boolean loaded;
    private String text = "";
    private String title;
    private final ArrayList<String> authors = new ArrayList<>();
    private String series;
    private int seriesNumber;
    private final ArrayList<String> genres = new ArrayList<>();
    private final ArrayList<String> keywords = new ArrayList<>();
    private String language;
    private byte[] cover;
    // contents entries: title, depth and character offset
    private final ArrayList<String> tocNames = new ArrayList<>();
    private final ArrayList<int[]> tocLevelOffset = new ArrayList<>();

    private int width = 400;
    private int height = 400;
    private InsetValues insets = new InsetValues(0, 0, 0, 0);
    private int charsPerLine;
    private int linesPerPage;
    private int[] lineStarts = new int[]{0};
    private int topLine;
    // the offset relayout keeps on the top line: the one goToPosition was given, or the last move's
    private int topOffset;

    public boolean loadDocument(String pathNameWA) {
        int pos = pathNameWA.indexOf("@/");
        try {
            // a plain zip opens its first file entry
            if (pos < 0 && pathNameWA.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                return loadDocument(pathNameWA + "@/"
                        + CREngineNGBinding.Companion.getArchiveItems(pathNameWA).get(0).getName());
            }
            if (pos > 0) {
                try (ZipFile zip = new ZipFile(pathNameWA.substring(0, pos))) {
                    String entry = pathNameWA.substring(pos + 2);
                    try (InputStream in = zip.getInputStream(zip.getEntry(entry))) {
                        return loadDocument(in, entry);
                    }
                }
            }
            try (InputStream in = new FileInputStream(pathNameWA)) {
                return loadDocument(in, pathNameWA);
            }
        } catch (Exception e) {
            close();
            return false;
        }
    }

    public boolean loadDocument(InputStream in, String fileName) {
        close();
        try {
            byte[] data = in.readAllBytes();
            if (fileName.toLowerCase(Locale.ROOT).endsWith(".fb2")) {
                parseFb2(data);
            } else {
                text = new String(data, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            close();
            return false;
        }
        loaded = true;
        layout();
        return true;
    }

    private void parseFb2(byte[] data) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new ByteArrayInputStream(data), null);
        ArrayList<String> path = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        StringBuilder value = new StringBuilder();
        String[] name = new String[3];
        String coverId = null;
        String binaryId = null;
        int para = 0;
        int sectionDepth = 0;
        int titleStart = -1;
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String tag = p.getName();
                path.add(tag);
                value.setLength(0);
                boolean inTitleInfo = path.contains("title-info");
                if (tag.equals("author") && inTitleInfo) {
                    Arrays.fill(name, null);
                } else if (tag.equals("sequence") && inTitleInfo && series == null) {
                    series = p.getAttributeValue(null, "name");
                    String number = p.getAttributeValue(null, "number");
                    if (number != null && number.trim().matches("\\d+")) {
                        seriesNumber = Integer.parseInt(number.trim());
                    }
                } else if (tag.equals("image") && path.contains("coverpage")) {
                    String href = href(p);
                    if (href != null) {
                        coverId = href.startsWith("#") ? href.substring(1) : href;
                    }
                } else if (tag.equals("binary")) {
                    binaryId = p.getAttributeValue(null, "id");
                } else if (tag.equals("section") && path.contains("body")) {
                    sectionDepth++;
                } else if (tag.equals("title") && sectionDepth > 0) {
                    titleStart = body.length();
                } else if (path.contains("body") && (tag.equals("p") || tag.equals("v") || tag.equals("subtitle") || tag.equals("text-author"))) {
                    para++;
                }
            } else if (ev == XmlPullParser.TEXT) {
                value.append(p.getText());
                if (para > 0) {
                    body.append(p.getText());
                }
            } else if (ev == XmlPullParser.END_TAG) {
                String tag = p.getName();
                String v = value.toString().trim();
                boolean inTitleInfo = path.contains("title-info");
                if (inTitleInfo && !v.isEmpty()) {
                    switch (tag) {
                        case "book-title": title = v; break;
                        case "first-name": name[0] = v; break;
                        case "middle-name": name[1] = v; break;
                        case "last-name": name[2] = v; break;
                        case "genre": genres.add(v); break;
                        case "lang": language = v; break;
                        case "keywords":
                            for (String k : v.split(",")) {
                                if (!k.trim().isEmpty()) {
                                    keywords.add(k.trim());
                                }
                            }
                            break;
                    }
                }
                if (tag.equals("author") && inTitleInfo) {
                    StringBuilder sb = new StringBuilder();
                    for (String n : name) {
                        if (n != null) {
                            sb.append(sb.length() > 0 ? " " : "").append(n);
                        }
                    }
                    if (sb.length() > 0) {
                        authors.add(sb.toString());
                    }
                } else if (tag.equals("binary")) {
                    if (binaryId != null && binaryId.equals(coverId)) {
                        cover = Base64.getMimeDecoder().decode(v);
                    }
                    binaryId = null;
                } else if (tag.equals("section") && sectionDepth > 0) {
                    sectionDepth--;
                } else if (tag.equals("title") && titleStart >= 0) {
                    tocNames.add(body.substring(titleStart).trim().replaceAll("\\s+", " "));
                    tocLevelOffset.add(new int[]{sectionDepth, titleStart});
                    titleStart = -1;
                } else if (para > 0 && (tag.equals("p") || tag.equals("v") || tag.equals("subtitle") || tag.equals("text-author"))) {
                    para--;
                    body.append('\n');
                }
                path.remove(path.size() - 1);
                value.setLength(0);
            }
        }
        text = body.toString();
    }

    private static String href(XmlPullParser p) {
        for (int i = 0; i < p.getAttributeCount(); i++) {
            String n = p.getAttributeName(i);
            if (n.equals("href") || n.endsWith(":href")) {
                return p.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Fills the book's title, authors, series and number, genres, keywords and language; a file
     * other than FB2 leaves the title null.
     */
    public boolean updateBookInfo(BookInfo info) {
        if (!loaded) {
            return false;
        }
        info.setTitle(title);
        info.setAuthors(new ArrayList<>(authors));
        info.setSeries(series);
        info.setSeriesNumber(seriesNumber);
        info.setGenres(new ArrayList<>(genres));
        info.setKeywords(new ArrayList<>(keywords));
        info.setLanguage(language);
        return true;
    }

    public byte[] getCoverPageData() {
        return cover;
    }

    public void close() {
        loaded = false;
        text = "";
        title = null;
        authors.clear();
        series = null;
        seriesNumber = 0;
        genres.clear();
        keywords.clear();
        language = null;
        cover = null;
        tocNames.clear();
        tocLevelOffset.clear();
        topLine = 0;
        topOffset = 0;
        layout();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        relayout();
    }

    public void applyPageInsets(InsetValues insets, boolean flag) {
        this.insets = insets;
        relayout();
    }

    public InsetValues getPageInsets() {
        return insets;
    }

    // lays the text out again, keeping topOffset on the top line
    private void relayout() {
        layout();
        topLine = lineOf(topOffset);
    }

    private void layout() {
        charsPerLine = Math.max(1, (width - insets.left - insets.right) / CHAR_WIDTH);
        linesPerPage = Math.max(1, (height - insets.top - insets.bottom) / LINE_HEIGHT);
        ArrayList<Integer> starts = new ArrayList<>();
        int i = 0;
        int len = text.length();
        starts.add(0);
        while (i < len) {
            int nl = text.indexOf('\n', i);
            int end = nl < 0 ? len : nl;
            int next;
            if (end - i <= charsPerLine) {
                next = nl < 0 ? len : nl + 1;
            } else {
                int space = text.lastIndexOf(' ', i + charsPerLine);
                next = space > i ? space + 1 : i + charsPerLine;
            }
            if (next < len) {
                starts.add(next);
            }
            i = next;
        }
        lineStarts = new int[starts.size()];
        for (int k = 0; k < lineStarts.length; k++) {
            lineStarts[k] = starts.get(k);
        }
        topLine = Math.min(topLine, maxTopLine());
    }

    private int lineOf(int offset) {
        int k = Arrays.binarySearch(lineStarts, offset);
        return k >= 0 ? k : Math.max(0, -k - 2);
    }

    private int maxTopLine() {
        return (getPageCount() - 1) * linesPerPage;
    }

    public int getPageCount() {
        return (lineStarts.length + linesPerPage - 1) / linesPerPage;
    }

    public int getCurrentPage() {
        return topLine / linesPerPage;
    }

    public String getPageText() {
        StringBuilder sb = new StringBuilder();
        int last = Math.min(lineStarts.length, topLine + linesPerPage);
        for (int k = topLine; k < last; k++) {
            int end = k + 1 < lineStarts.length ? lineStarts[k + 1] : text.length();
            sb.append(k > topLine ? "\n" : "").append(text.substring(lineStarts[k], end).replace("\n", ""));
        }
        return sb.toString();
    }

    /**
     * Pages down or up by param pages, scrolls by param lines, or goes to page param, within the
     * book's bounds.
     */
    public boolean doCommand(DocCommand cmd, int param) {
        if (!loaded) {
            return false;
        }
        int line;
        switch (cmd) {
            case DCMD_PAGEDOWN: line = topLine + param * linesPerPage; break;
            case DCMD_PAGEUP: line = topLine - param * linesPerPage; break;
            case DCMD_SCROLL_BY: line = topLine + param; break;
            default: line = param * linesPerPage; break;
        }
        topLine = Math.max(0, Math.min(line, maxTopLine()));
        topOffset = lineStarts[topLine];
        return true;
    }

    public Bookmark getCurrentPosition() {
        Bookmark bm = new Bookmark();
        int offset = lineStarts[topLine];
        bm.setPosition(offset);
        bm.setPercent(text.isEmpty() ? 0 : (int) (offset * 10000L / text.length()));
        bm.setTimeStamp(System.currentTimeMillis());
        return bm;
    }

    public boolean goToPosition(int position) {
        if (!loaded) {
            return false;
        }
        topLine = Math.min(lineOf(position), maxTopLine());
        topOffset = position;
        return true;
    }

    /**
     * Each occurrence of the text, up to max, with a little of the text around it, its offset and
     * its page.
     */
    public List<SearchResultItem> findTextAll(String pattern, boolean caseSensitive, int max) {
        ArrayList<SearchResultItem> list = new ArrayList<>();
        if (pattern == null || pattern.isEmpty()) {
            return list;
        }
        int n = pattern.length();
        for (int i = 0; i + n <= text.length() && list.size() < max; i++) {
            if (text.regionMatches(!caseSensitive, i, pattern, 0, n)) {
                String context = text.substring(Math.max(0, i - 20), Math.min(text.length(), i + n + 20)).replace('\n', ' ');
                list.add(new SearchResultItem(context, i, lineOf(i) / linesPerPage));
            }
        }
        return list;
    }

    /**
     * The FB2 sections' titles with their pages, nested by section depth.
     */
    public List<TocItem> getToc() {
        ArrayList<TocItem> roots = new ArrayList<>();
        ArrayList<TocItem> stack = new ArrayList<>();
        for (int k = 0; k < tocNames.size(); k++) {
            TocItem item = new TocItem();
            item.name = tocNames.get(k);
            item.level = tocLevelOffset.get(k)[0];
            item.page = lineOf(tocLevelOffset.get(k)[1]) / linesPerPage;
            while (!stack.isEmpty() && stack.get(stack.size() - 1).level >= item.level) {
                stack.remove(stack.size() - 1);
            }
            (stack.isEmpty() ? roots : stack.get(stack.size() - 1).children).add(item);
            stack.add(item);
        }
        return roots;
    }

    // The header settings: header font face, status line position (0 top, 1 bottom, 2 hidden).
    private String headerFontFace = "";
    private int statusLinePosition;

    public void setHeaderFontFace(String face) {
        headerFontFace = face;
    }

    public String getHeaderFontFace() {
        return headerFontFace;
    }

    public void setStatusLinePosition(int position) {
        statusLinePosition = position;
    }

    public int getStatusLinePosition() {
        return statusLinePosition;
    }
}
