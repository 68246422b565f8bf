package androidx.navigation;

/**
 * Resource ids of views, actions and tags.
 */
public final class t {
    /**
     * All fields except nav_controller_view_tag are compile-time constants. Classes that read them
     * keep a copied value, so they must be rebuilt whenever one of these ids changes.
     */
    public static final int action_container = 2131296320;
    public static final int action_divider = 2131296324;
    public static final int action_image = 2131296329;
    public static final int action_text = 2131296348;
    public static final int actions = 2131296350;
    public static final int async = 2131296371;
    public static final int blocking = 2131296392;
    public static final int chronometer = 2131296457;
    public static final int dialog_button = 2131296516;
    public static final int forever = 2131296594;
    public static final int icon = 2131296655;
    public static final int icon_group = 2131296657;
    public static final int info = 2131296671;
    public static final int italic = 2131296695;
    public static final int line1 = 2131296758;
    public static final int line3 = 2131296759;
    public static final int normal = 2131296854;
    public static final int notification_background = 2131296855;
    public static final int notification_main_column = 2131296856;
    public static final int notification_main_column_container = 2131296857;
    public static final int right_icon = 2131296909;
    public static final int right_side = 2131296910;
    public static final int text = 2131297062;
    public static final int text2 = 2131297063;
    public static final int time = 2131297083;
    public static final int title = 2131297086;

    // Assigned in the static initializer, so it is not a compile-time constant.
    public static final int nav_controller_view_tag;

    /**
     * These ids rise in the lexical order of their names, not the numeric order of the suffix. _0
     * is 2131296275, _1 is 2131296276, _10 follows at 2131296277, and _2 comes only after _19, at
     * 2131296287. Adding n to _0 does not give _n.
     */
    public static final int accessibility_custom_action_0 = 2131296275;

    public static final int accessibility_custom_action_1 = 2131296276;

    public static final int accessibility_custom_action_10 = 2131296277;

    public static final int accessibility_custom_action_11 = 2131296278;

    public static final int accessibility_custom_action_12 = 2131296279;

    public static final int accessibility_custom_action_13 = 2131296280;

    public static final int accessibility_custom_action_14 = 2131296281;

    public static final int accessibility_custom_action_15 = 2131296282;

    public static final int accessibility_custom_action_16 = 2131296283;

    public static final int accessibility_custom_action_17 = 2131296284;

    public static final int accessibility_custom_action_18 = 2131296285;

    public static final int accessibility_custom_action_19 = 2131296286;

    public static final int accessibility_custom_action_2 = 2131296287;

    public static final int accessibility_custom_action_20 = 2131296288;

    public static final int accessibility_custom_action_21 = 2131296289;

    public static final int accessibility_custom_action_22 = 2131296290;

    public static final int accessibility_custom_action_23 = 2131296291;

    public static final int accessibility_custom_action_24 = 2131296292;

    public static final int accessibility_custom_action_25 = 2131296293;

    public static final int accessibility_custom_action_26 = 2131296294;

    public static final int accessibility_custom_action_27 = 2131296295;

    public static final int accessibility_custom_action_28 = 2131296296;

    public static final int accessibility_custom_action_29 = 2131296297;

    public static final int accessibility_custom_action_3 = 2131296298;

    public static final int accessibility_custom_action_30 = 2131296299;

    public static final int accessibility_custom_action_31 = 2131296300;

    public static final int accessibility_custom_action_4 = 2131296301;

    public static final int accessibility_custom_action_5 = 2131296302;

    public static final int accessibility_custom_action_6 = 2131296303;

    public static final int accessibility_custom_action_7 = 2131296304;

    public static final int accessibility_custom_action_8 = 2131296305;

    public static final int accessibility_custom_action_9 = 2131296306;

    public static final int accessibility_action_clickable_span = 2131296274;

    /**
     * Declaration order below does not follow value order; tag_accessibility_actions is one less
     * than this id.
     */
    public static final int tag_accessibility_clickable_spans = 2131297037;

    public static final int tag_accessibility_actions = 2131297036;

    public static final int tag_transition_group = 2131297050;

    public static final int tag_unhandled_key_listeners = 2131297052;

    public static final int tag_unhandled_key_event_manager = 2131297051;

    public static final int tag_accessibility_heading = 2131297038;

    public static final int tag_accessibility_pane_title = 2131297039;

    public static final int tag_screen_reader_focusable = 2131297048;

    static {
        // The value is set here rather than in the declaration, so readers fetch it from this
        // class at run time instead of holding a copy.
        nav_controller_view_tag = 2131296841;
    }
}
