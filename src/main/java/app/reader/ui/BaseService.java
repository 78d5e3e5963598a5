/*
 * Base of the app's services: an android.app.Service that carries the name it was made with.
 */
package app.reader.ui;

import android.app.Service;

public abstract class BaseService extends Service {
    public final String name;

    public BaseService(String name) {
        this.name = name;
    }
}
