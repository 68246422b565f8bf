package app.keymap;

/**
 * The broadcast a remapped key sends when released.
 */
public class BroadcastKeyUpAction extends BroadcastKeyAction {
}
