package com.ralmezo.avm;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_menu_refresh=0x7f020000;
        public static final int numberpicker_down_btn=0x7f020002;
        public static final int numberpicker_down_disabled=0x7f020003;
        public static final int numberpicker_down_disabled_focused=0x7f020004;
        public static final int numberpicker_down_normal=0x7f020005;
        public static final int numberpicker_down_pressed=0x7f020006;
        public static final int numberpicker_down_selected=0x7f020007;
        public static final int numberpicker_input=0x7f020008;
        public static final int numberpicker_input_disabled=0x7f020009;
        public static final int numberpicker_input_normal=0x7f02000a;
        public static final int numberpicker_input_pressed=0x7f02000b;
        public static final int numberpicker_input_selected=0x7f02000c;
        public static final int numberpicker_up_btn=0x7f02000d;
        public static final int numberpicker_up_disabled=0x7f02000e;
        public static final int numberpicker_up_disabled_focused=0x7f02000f;
        public static final int numberpicker_up_normal=0x7f020010;
        public static final int numberpicker_up_pressed=0x7f020011;
        public static final int numberpicker_up_selected=0x7f020012;
    }
    public static final class id {
        public static final int decrement=0x7f070002;
        public static final int increment=0x7f070000;
        public static final int number_picker=0x7f070004;
        public static final int number_picker_parent_layout=0x7f070003;
        public static final int numberpicker_input=0x7f070001;
    }
    public static final class integer {
        public static final int dialog=0x7f050002;
        public static final int listheader=0x7f050001;
        public static final int listitems=0x7f050000;
        public static final int maxBitmaps=0x7f050005;
        public static final int maxConcurrentImageDownloads=0x7f050006;
        public static final int screenModel=0x7f050004;
        public static final int maxBitmapCacheSizePercentage=0x7f050007;
        public static final int maxDrawableCacheSizePercentage=0x7f050008;
        public static final int targetParameterValueList=0x7f050003;
        public static final int splash_time=0x7f050009;
    }
    public static final class layout {
 	    public static final int maintab=0x7f030000;
        public static final int number_picker=0x7f030001;
        public static final int number_picker_parent_layout=0x7f030002;
    }
    public static final class string {
 	    public static final int bootstrap=0x7f060000;
    }
    public static final class xml {
        public static final int ralmezo_android_library_config=0x7f040000;
    }
}
