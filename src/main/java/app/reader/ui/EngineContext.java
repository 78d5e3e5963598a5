/*
 * The reading engine as the file browser reaches it: the engine binding that lists folders.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.CREngineNGBinding;

public final class EngineContext {
   public CREngineNGBinding engineBinding;
}
