/*
 * One place where the searched text was found in the book: the text around it, its character
 * offset and its page.
 */
package io.gitlab.solvelia.project_s;

public final class SearchResultItem {
    public String text;
    public int position;
    public int page;

    public SearchResultItem(String text, int position, int page) {
        this.text = text;
        this.position = position;
        this.page = page;
    }
}
