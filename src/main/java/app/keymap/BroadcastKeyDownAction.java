package app.keymap;

/**
 * The broadcast a remapped key sends when pressed.
 */
public class BroadcastKeyDownAction extends BroadcastKeyAction {
}
