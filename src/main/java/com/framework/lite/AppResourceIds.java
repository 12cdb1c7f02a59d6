/*
 * Maps each custom view to a table of attribute resource ids plus named positions into that table,
 * and re-exports two string ids from the app's R class. Styleable pairs one int[] per view with
 * index constants carrying the same prefix. A value is found by taking an array together with one
 * of its own constants, so an index means nothing alone. Within one array the constants run 0, 1,
 * 2 in the order the ids are listed. Every member is static and final, so nothing holds state and
 * no call order is needed.
 */
package com.framework.lite;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Final holder of attribute id arrays and the index constants used to read each custom view's
 * attributes.
 */
public final class AppResourceIds {
    
    /**
     * Each int[] lists attribute ids, and each Name_attr constant is a zero-based position in the
     * array with the same prefix. Inserting, removing or reordering an id shifts every later
     * index, so the array and its constants must change together. Within each array the ids are
     * kept in ascending order.
     */
    public static final class Styleable {
        
        /**
         * A single-entry array pairs only with index 0, so ProPreference_isPro must stay 0.
         */
        public static final int[] ProPreference = {
                0x7f010036
        };
        /**
         * The 0 only has meaning against ProPreference's single id. RoundImageView_cornerRadius
         * and the other constants valued 0 share the number but pick from other arrays, so
         * swapping prefixes reads another view's attribute.
         */
        public static final int ProPreference_isPro = 0;
        
        /**
         * One id, 0x7f010048, so any index other than 0 falls past the end.
         */
        public static final int[] RoundImageView = {
                0x7f010048
        };
        /**
         * Selects 0x7f010048, and only from RoundImageView.
         */
        public static final int RoundImageView_cornerRadius = 0;
        /**
         * Three ids, so valid indexes run 0 to 2. tickview_stroke_round_enable = 2 reads the last
         * entry.
         */
        public static final int[] TickView = {
                0x7f01006e, 0x7f01006f, 0x7f010070
        };
        /**
         * Index 0 reads 0x7f01006e, the first TickView id.
         */
        public static final int TickView_tickview_color = 0;
        /**
         * Index 1 reads 0x7f01006f; inserting an id before it would shift this constant and
         * stroke_round_enable onto the wrong entries.
         */
        public static final int TickView_tickview_tick_stroke_width = 1;
        public static final int TickView_tickview_stroke_round_enable = 2;
        /**
         * CustomTheme and Themes below each hold one id, 0x7f01001d and 0x7f01006d, so both style
         * constants are 0 yet point at different ids.
         */
        public static final int[] CustomTheme = {
                0x7f01001d
        };
        /**
         * gifViewStyle is unrelated to GifView_gif, which indexes the separate GifView array.
         */
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] Themes = {
                0x7f01006d
        };
        /**
         * waveViewStyle indexes Themes, not the WaveView array further down.
         */
        public static final int Themes_waveViewStyle = 0;

        /**
         * Two ids. border_width reads the first and border_color the second.
         */
        public static final int[] CircleImageView = {
                0x7f010004, 0x7f010005
        };
        /**
         * Index 0 reads 0x7f010004, and border_color below reads 0x7f010005.
         */
        public static final int CircleImageView_border_width=0;
        public static final int CircleImageView_border_color=1;

        /**
         * Five ids for indexes 0 to 4. SweepProgressBar_style = 4 is the last.
         */
        public static final int[] SweepProgressBar = {
                0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c
        };
        /**
         * The constants follow the listed order: roundColor reads 0x7f010068, roundWidth
         * 0x7f01006a and max 0x7f01006b.
         */
        public static final int SweepProgressBar_roundColor=0;
        public static final int SweepProgressBar_roundProgressColor=1;
        public static final int SweepProgressBar_roundWidth=2;
        public static final int SweepProgressBar_max =3;
        public static final int SweepProgressBar_style =4;

        /**
         * Three ids for indexes 0 to 2.
         */
        public static final int[] LoadingImageView = {
                0x7f010020, 0x7f010021, 0x7f010022
        };
        /**
         * The aspect-ratio pair reads 0x7f010020 and 0x7f010021; circleCrop below reads
         * 0x7f010022.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_circleCrop=2;

        /**
         * Fifteen ids matching indexes 0 through 14. ShimmerFrameLayout_tilt = 14 is the final
         * valid position.
         */
        public static final int[] ShimmerFrameLayout = {
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052,
                0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057
        };
       	/**
       	 * Index 0 reads 0x7f010049; each later constant adds one, so fixed_width = 8 reads
       	 * 0x7f010051.
       	 */
       	public static final int ShimmerFrameLayout_auto_start=0;
        public static final int ShimmerFrameLayout_base_alpha=1;
        public static final int ShimmerFrameLayout_duration=2;
        public static final int ShimmerFrameLayout_repeat_count=3;
        public static final int ShimmerFrameLayout_repeat_delay=4;
        public static final int ShimmerFrameLayout_repeat_mode=5;
        public static final int ShimmerFrameLayout_angle=6;
        public static final int ShimmerFrameLayout_dropoff=7;
        public static final int ShimmerFrameLayout_fixed_width=8;
        public static final int ShimmerFrameLayout_fixed_height=9;
        /**
         * intensity = 10 reads 0x7f010053, the first id on the third row of five.
         */
        public static final int ShimmerFrameLayout_intensity=10;
        public static final int ShimmerFrameLayout_relative_width=11;
        public static final int ShimmerFrameLayout_relative_height=12;
        /**
         * shape = 13 reads 0x7f010056, one before tilt's 0x7f010057.
         */
        public static final int ShimmerFrameLayout_shape=13;
        public static final int ShimmerFrameLayout_tilt=14;

        /**
         * Seven ids for indexes 0 to 6. WaveView_wave_hz = 6 reads the last entry.
         */
        public static final int[] WaveView = {
                0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b,
                0x7f01007c, 0x7f01007d
        };
        /**
         * Index 0 reads 0x7f010077; each later constant adds one, so wave_progress = 2 reads
         * 0x7f010079.
         */
        public static final int WaveView_above_wave_color = 0;
        public static final int WaveView_blow_wave_color = 1;
        public static final int WaveView_wave_progress = 2;
        public static final int WaveView_below_wave_height_factor = 3;
        /**
         * wave_length = 4 reads 0x7f01007b, the last id on the first row.
         */
        public static final int WaveView_wave_length = 4;
        public static final int WaveView_wave_height = 5;
        public static final int WaveView_wave_hz = 6;

        /**
         * Unlike the other arrays, this one is written in decimal. Its first id pairs with
         * RecyclerView_android_orientation = 0, and the remaining four with indexes 1 to 4.
         */
        public static final int[] RecyclerView = {
                16842948, 2130772023, 2130772024, 2130772025, 2130772026
        };
        /**
         * Index 0 reads 16842948, the only id in these arrays that lies outside the 0x7f01 block.
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * In hex the decimal ids 2130772023 to 2130772026 are 0x7f010037 to 0x7f01003a, so
         * layoutManager reads 0x7f010037 and stackFromEnd = 4 reads 0x7f01003a.
         */
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;

        /**
         * Five ids. The three state entries take indexes 0 to 2, ahead of status at 3 and
         * initStatus at 4.
         */
        public static final int[] TriCheckBox = {
                0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075
        };
        /**
         * The state entries follow the list order: full reads 0x7f010071, half 0x7f010072 and
         * empty 0x7f010073.
         */
        public static final int TriCheckBox_state_full_check = 0;
        public static final int TriCheckBox_state_half_check = 1;
        public static final int TriCheckBox_state_empty_check = 2;
        /**
         * status reads 0x7f010074 and initStatus 0x7f010075; an id inserted among the states would
         * push both up by one.
         */
        public static final int TriCheckBox_status = 3;
        public static final int TriCheckBox_initStatus = 4;

        /**
         * Two ids: the background view reads 0x7f01005b at index 0, and the top view reads
         * 0x7f01005c at index 1.
         */
        public static final int[] SlideItemView = {
                0x7f01005b, 0x7f01005c
        };
        public static final int SlideItemView_slide_item_view_backgroundview = 0;
        public static final int SlideItemView_slide_item_view_topview = 1;

        // AdsAttrs
        public static final int[] AdsAttrs = {
                0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
         * adSize = 0 reads 0x7f010001. Across every array here, the 0x7f01 ids run from 0x7f010001
         * to 0x7f010089 with none skipped and none in two arrays, so an id copied into a second
         * array would appear twice.
         */
        public static final int AdsAttrs_adSize =0;
        /**
         * adSizes = 1 reads 0x7f010002.
         */
        public static final int AdsAttrs_adSizes =1;
        /**
         * adUnitId = 2 reads 0x7f010003, the last AdsAttrs id.
         */
        public static final int AdsAttrs_adUnitId =2;

        /**
         * Eleven ids. cpv_startAngle = 10 is the highest valid index.
         */
        public static final int[] CircularProgressView = {
                0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c
        };
        /**
         * Index 0 reads 0x7f010012; each later constant adds one, so cpv_color = 5 reads
         * 0x7f010017 and cpv_indeterminate = 7 reads 0x7f010019.
         */
        public static final int CircularProgressView_cpv_progress =0 ;
        public static final int CircularProgressView_cpv_maxProgress =1 ;
        public static final int CircularProgressView_cpv_animDuration =2 ;
        public static final int CircularProgressView_cpv_animSwoopDuration =3 ;
        public static final int CircularProgressView_cpv_animSyncDuration =4 ;
        public static final int CircularProgressView_cpv_color =5 ;
        public static final int CircularProgressView_cpv_thickness =6 ;
        public static final int CircularProgressView_cpv_indeterminate =7 ;
        public static final int CircularProgressView_cpv_animAutostart =8 ;
        public static final int CircularProgressView_cpv_animSteps =9 ;
        public static final int CircularProgressView_cpv_startAngle =10 ;

        /**
         * Two ids: gif reads 0x7f01001e at index 0, and paused reads 0x7f01001f at index 1.
         */
        public static final int[] GifView = {
                0x7f01001e, 0x7f01001f
        };
        public static final int GifView_gif =0 ;
        public static final int GifView_paused =1 ;

        /**
         * Six ids, indexes 0 to 5. The two arrays after it have four and two ids, with indexes
         * ending at 3 and 1.
         */
        public static final int[] com_facebook_like_view = {
                0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081,
                0x7f010082, 0x7f010083
        };
        /**
         * Index 0 reads 0x7f01007e; horizontal_alignment = 5 reads 0x7f010083.
         */
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        /**
         * Four ids, 0x7f010084 to 0x7f010087, read by indexes 0 to 3 in the order listed.
         */
        public static final int[] com_facebook_login_view = {
                0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087
        };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        /**
         * Two ids: preset_size reads 0x7f010088, and is_cropped reads 0x7f010089, the highest
         * 0x7f01 id in any array here.
         */
        public static final int[] com_facebook_profile_picture_view = {
                0x7f010088, 0x7f010089
        };
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;

        /**
         * Twelve ids, indexes 0 to 11. circleMargin = 11 reads the final entry.
         */
        public static final int[] CircleProgressBar = {
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        /**
         * Index 0 reads 0x7f010006; each later constant adds one, so CircleBgColor = 4 reads
         * 0x7f01000a.
         */
        public static final int CircleProgressBar_maxProgress = 0;
        public static final int CircleProgressBar_progress = 1;
        public static final int CircleProgressBar_progressStrokeWidth = 2;
        public static final int CircleProgressBar_progressBGStrokeWidth = 3;
        public static final int CircleProgressBar_CircleBgColor = 4;
        public static final int CircleProgressBar_CirclePaintColor = 5;
        public static final int CircleProgressBar_CircleProgressBgColor = 6;
        public static final int CircleProgressBar_CircleInsideBgColor = 7;
        public static final int CircleProgressBar_drawCircleInsideBG = 8;
        /**
         * startAngle = 9 reads 0x7f01000f. CircularProgressView_cpv_startAngle is 10 and indexes a
         * different array, so the two are not interchangeable.
         */
        public static final int CircleProgressBar_startAngle = 9;
        public static final int CircleProgressBar_sweepAngle = 10;
        public static final int CircleProgressBar_circleMargin = 11;

        /**
         * Nine ids for indexes 0 to 8. squareChildren = 8 is the last.
         */
        public static final int[] PasswordView = {
               0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
               0x7f01002b, 0x7f01002c, 0x7f01002d
        };

        /**
         * Index 0 reads 0x7f010025; rows = 6 reads 0x7f01002b, and cols = 7 reads 0x7f01002c.
         */
        public static final int PasswordView_horizontalSpacing = 0;
        public static final int PasswordView_verticalSpacing = 1;
        public static final int PasswordView_maxWidth = 2;
        public static final int PasswordView_maxHeight = 3;
        public static final int PasswordView_maxVScale = 4;
        public static final int PasswordView_maxHScale = 5;
        public static final int PasswordView_rows = 6;
        public static final int PasswordView_cols = 7;
        public static final int PasswordView_squareChildren = 8;
        
        /**
         * Two ids. locker_circle_radius reads index 0 and locker_circle_color reads index 1.
         */
        public static final int[] LockerPasswordDotView = {
            0x7f010023, 0x7f010024
        };
        /**
         * Reads 0x7f010023; locker_circle_color below reads 0x7f010024.
         */
        public static final int LockerPasswordDotView_locker_circle_radius = 0;
        public static final int LockerPasswordDotView_locker_circle_color = 1;
        
        /**
         * Eight ids for indexes 0 to 7. touchedIconError = 7 is the last.
         */
        public static final int[] PatternView = {
            0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
            0x7f010034, 0x7f010035
        };
        /**
         * Index 0 reads 0x7f01002e; touchedIcon = 4 reads 0x7f010032.
         */
        public static final int PatternView_maxSize = 0;
        public static final int PatternView_defaultCircleColor = 1;
        public static final int PatternView_gridSize = 2;
        public static final int PatternView_untouchIcon = 3;
        public static final int PatternView_touchedIcon = 4;
        public static final int PatternView_touchedLineColor = 5;
        /**
         * The error variants take 6 and 7, reading 0x7f010034 and 0x7f010035, after the plain line
         * color at 5.
         */
        public static final int PatternView_touchedLineColorError = 6;
        public static final int PatternView_touchedIconError = 7;
        
        /**
         * Eleven ids for indexes 0 to 10. umanoScrollInterpolator = 10 reads the final entry.
         */
        public static final int[] SlidingUpPanelLayout = {
                0x7f01005d, 0x7f01005e, 0x7f01005f,
                0x7f010060,	0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064,
                0x7f010065, 0x7f010066, 0x7f010067
        };

        /**
         * Index 0 reads 0x7f01005d. The array's rows hold three, five and three ids, so
         * umanoFlingVelocity = 3 reads 0x7f010060, the first id of the second row.
         */
        public static final int SlidingUpPanelLayout_umanoPanelHeight = 0;
        public static final int SlidingUpPanelLayout_umanoParallaxOffset = 1;
        public static final int SlidingUpPanelLayout_umanoFadeColor = 2;
        public static final int SlidingUpPanelLayout_umanoFlingVelocity = 3;
        public static final int SlidingUpPanelLayout_umanoDragView = 4;
        public static final int SlidingUpPanelLayout_umanoScrollableView = 5;
        public static final int SlidingUpPanelLayout_umanoOverlay = 6;
        public static final int SlidingUpPanelLayout_umanoClipPanel = 7;
        /**
         * umanoAnchorPoint = 8 reads 0x7f010065, the first id of the last row.
         */
        public static final int SlidingUpPanelLayout_umanoAnchorPoint = 8;
        public static final int SlidingUpPanelLayout_umanoInitialState = 9;
        public static final int SlidingUpPanelLayout_umanoScrollInterpolator = 10;
        
        /**
         * Thirteen ids for indexes 0 to 12. mrl_rippleHoverDuration = 12 is the last.
         */
        public static final int[] RippleFrameLayout = {
            0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040,
            0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
            0x7f010047
        };
        /**
         * Index 0 reads 0x7f01003b; each later constant adds one, so rippleDelayClick = 8 reads
         * 0x7f010043 and rippleInAdapter = 10 reads 0x7f010045.
         */
        public static final int RippleFrameLayout_mrl_rippleColor = 0;
        public static final int RippleFrameLayout_mrl_rippleDimension = 1;
        public static final int RippleFrameLayout_mrl_rippleOverlay = 2;
        public static final int RippleFrameLayout_mrl_rippleAlpha = 3;
        public static final int RippleFrameLayout_mrl_rippleDuration = 4;
        public static final int RippleFrameLayout_mrl_rippleFadeDuration = 5;
        public static final int RippleFrameLayout_mrl_rippleHover = 6;
        public static final int RippleFrameLayout_mrl_rippleBackground = 7;
        public static final int RippleFrameLayout_mrl_rippleDelayClick = 8;
        public static final int RippleFrameLayout_mrl_ripplePersistent = 9;
        public static final int RippleFrameLayout_mrl_rippleInAdapter = 10;
        public static final int RippleFrameLayout_mrl_rippleRoundedCorners = 11;
        public static final int RippleFrameLayout_mrl_rippleHoverDuration = 12;
        
        /**
         * A single entry, so visible_tab_count must stay 0.
         */
        public static final int[] ViewPagerIndicator = new int[] {
            0x7f010076
        };
        /**
         * Reads 0x7f010076, the array's only id.
         */
        public static final int ViewPagerIndicator_visible_tab_count = 0;
        /**
         * Three ids for indexes 0 to 2. scopeUris = 2 reads the last.
         */
        public static final int[] SignInButton = { 0x7f010058, 0x7f010059, 0x7f01005a };
        /**
         * buttonSize reads 0x7f010058, and colorScheme below reads 0x7f010059.
         */
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    /**
     * The app's strings that the framework shows.
     */
    public static final class StringResourceIds {
        /**
         * Holds the R.string id, not the text; getting the words takes a Resources or Context
         * lookup.
         */
        public static final int uninstalled_app = R.string.uninstalled_app;
        /**
         * Also only an id, so the text has to be looked up through Resources.
         */
        public static final int system_activity_404_tips = R.string.system_activity_404_tips;
    }
}
