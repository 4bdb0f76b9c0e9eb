package com.bratavo.needymedsalert;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_refresh=0x7f020000;
        public static final int icon=0x7f020001;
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
        public static final int connection_time_out=0x7f05000d;
        public static final int content_db_version=0x7f05000a;
        public static final int data_response_time_out=0x7f05000e;
        public static final int dialog=0x7f050002;
        public static final int listheader=0x7f050001;
        public static final int listitems=0x7f050000;
        public static final int log_level=0x7f05000b;
        public static final int maxBitmapCacheSizePercentage=0x7f050007;
        public static final int maxBitmaps=0x7f050005;
        public static final int maxConcurrentImageDownloads=0x7f050006;
        public static final int maxDrawableCacheSizePercentage=0x7f050008;
        public static final int num_open_db_tries=0x7f05000c;
        public static final int screenModel=0x7f050004;
        public static final int splash_time=0x7f050009;
        public static final int targetParameterValueList=0x7f050003;
    }
    public static final class layout {
        public static final int maintab=0x7f030000;
        public static final int number_picker=0x7f030001;
        public static final int number_picker_parent_layout=0x7f030002;
    }
    public static final class string {
        public static final int android_test_canceled=0x7f060017;
        public static final int android_test_item_unavailable=0x7f060019;
        public static final int android_test_purchased=0x7f060018;
        public static final int android_test_refunded=0x7f06001a;
        public static final int app_name=0x7f06001c;
        public static final int app_version=0x7f060021;
        public static final int billing_not_supported_message=0x7f060002;
        public static final int billing_not_supported_title=0x7f060001;
        public static final int bootstrap=0x7f060000;
        public static final int buy=0x7f06000a;
        public static final int cannot_connect_message=0x7f060006;
        public static final int cannot_connect_title=0x7f060005;
        public static final int content_dbname=0x7f06001e;
        public static final int edit_payload=0x7f06000c;
        public static final int edit_payload_accept=0x7f06000e;
        public static final int edit_payload_clear=0x7f06000f;
        public static final int edit_payload_title=0x7f06000d;
        public static final int edit_subscriptions=0x7f06001b;
        public static final int function_package_name=0x7f06001f;
        public static final int help_url=0x7f060009;
        public static final int items_for_sale=0x7f060010;
        public static final int items_you_own=0x7f060011;
        public static final int learn_more=0x7f060008;
        public static final int maxFileAge=0x7f060024;
        public static final int overwrite_content_db=0x7f060023;
        public static final int overwrite_system_db=0x7f060022;
        public static final int potions=0x7f060014;
        public static final int recent_transactions=0x7f060012;
        public static final int restoring_transactions=0x7f060007;
        public static final int select_item=0x7f06000b;
        public static final int subscription_monthly=0x7f060015;
        public static final int subscription_yearly=0x7f060016;
        public static final int subscriptions_not_supported_message=0x7f060004;
        public static final int subscriptions_not_supported_title=0x7f060003;
        public static final int system_dbname=0x7f06001d;
        public static final int two_handed_sword=0x7f060013;
        public static final int user_agent=0x7f060020;
    }
    public static final class xml {
        public static final int ralmezo_android_library_config=0x7f040000;
        public static final int ralmezo_google_in_app_purchase_v2_config=0x7f040001;
    }
}
