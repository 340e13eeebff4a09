/*
 * Lifecycle contract for a named session with open, pause, resume, stop and close calls.
 */
package app.session;

public interface Session
{
    enum State
    {
       STARTED,STOPPED,
    }

    boolean accepts(Object reason);
    boolean open();

    String getName();
    boolean isRunning();

    void onPause();
    void onResume();

    void close();
    void stop();
}
