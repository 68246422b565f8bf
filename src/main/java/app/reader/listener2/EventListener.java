/*
 * Single callback that receives an event as type, code and payload.
 */
package app.reader.listener2;

public interface EventListener {
    void dispatchEvent(int type, int code, Object params);
}
