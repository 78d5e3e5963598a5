/*
 * Groups an engine binding, its ready flag, a list of pending commands and a controller in public
 * mutable fields that start null or false.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.CREngineNGBinding;

import java.util.ArrayList;

public final class EngineState {
   public boolean ready;
   public CREngineNGBinding engine;
   public ArrayList pendingCommands;
   public EngineClient controller;
}
