/*
 * Holds the document view a service shares, if any: attach sets it (null for none), detach
 * closes it and lets it go.
 */
package docview;

import io.gitlab.solvelia.project_s.LVDocViewWrapper;

public final class DocViewHolder {
    public LVDocViewWrapper docView;

    public DocViewHolder(Object owner) {
    }

    public final void attach(Object view) {
        docView = (LVDocViewWrapper) view;
    }

    public final void detach() {
        if (docView != null) {
            docView.close();
        }
        docView = null;
    }
}
