/*
 * A Startable that can also be given a content scope and be reset.
 */
package app.event.bus;

import app.content.Content;

public interface ScopedStartable extends Startable {
    void reset();

    void setScope(Content scope);
}
