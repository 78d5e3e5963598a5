/*
 * What drives an open document: runs a command on it. The reader's controller implements it.
 */
package app.reader.ui;

public interface EngineClient {
   void executeCommand(DocCommand command, int param, boolean savePosition, Object callback);
}
