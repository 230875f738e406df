/*
 * Interface the MIDlets use to hand a draft vector to a sender and to stop it on pause.
 */
package unnamed;

import java.util.Vector;

public interface Sender {
    public void send(Vector draft);

    public void stop();
}
