/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves for
 * MicroEmulator. AppState looks for this class to decide whether the phone can send SMS.
 */
package javax.wireless.messaging;

public interface Message {
}
