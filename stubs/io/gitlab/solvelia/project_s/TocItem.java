/*
 * A plain stand-in for the native reading engine's table-of-contents item (the engine is a
 * renderer and is not rebuilt): a section title, its depth (1 = top), its page and sub-sections.
 */
package io.gitlab.solvelia.project_s;

import java.util.ArrayList;

public final class TocItem {
    public String name;
    public int level;
    public int page;
    public ArrayList<TocItem> children = new ArrayList<>();
}
