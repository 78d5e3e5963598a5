/*
 * Holds the app's one reading engine binding.
 */
package common;

import io.gitlab.solvelia.project_s.CREngineNGBinding;

public final class EngineHolder {
    public CREngineNGBinding engine;
}
