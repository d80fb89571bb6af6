package com.android.databinding.library;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int font = 2130968864;
      public static final int fontProviderAuthority = 2130968867;
      public static final int fontProviderCerts = 2130968868;
      public static final int fontProviderFetchStrategy = 2130968869;
      public static final int fontProviderFetchTimeout = 2130968870;
      public static final int fontProviderPackage = 2130968871;
      public static final int fontProviderQuery = 2130968872;
      public static final int fontStyle = 2130968873;
      public static final int fontWeight = 2130968875;

      private attr() {
      }
   }

   public static final class bool {
      public static final int abc_action_bar_embed_tabs = 2131034112;

      private bool() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131099808;
      public static final int notification_icon_bg_color = 2131099809;
      public static final int ripple_material_light = 2131099824;
      public static final int secondary_text_default_material_light = 2131099826;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131165265;
      public static final int compat_button_inset_vertical_material = 2131165266;
      public static final int compat_button_padding_horizontal_material = 2131165267;
      public static final int compat_button_padding_vertical_material = 2131165268;
      public static final int compat_control_corner_material = 2131165269;
      public static final int notification_action_icon_size = 2131165407;
      public static final int notification_action_text_size = 2131165408;
      public static final int notification_big_circle_margin = 2131165409;
      public static final int notification_content_margin_start = 2131165410;
      public static final int notification_large_icon_height = 2131165411;
      public static final int notification_large_icon_width = 2131165412;
      public static final int notification_main_column_padding_top = 2131165413;
      public static final int notification_media_narrow_margin = 2131165414;
      public static final int notification_right_icon_size = 2131165415;
      public static final int notification_right_side_padding_top = 2131165416;
      public static final int notification_small_icon_background_padding = 2131165417;
      public static final int notification_small_icon_size_as_large = 2131165418;
      public static final int notification_subtext_size = 2131165419;
      public static final int notification_top_pad = 2131165420;
      public static final int notification_top_pad_large_text = 2131165421;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131231093;
      public static final int notification_bg = 2131231094;
      public static final int notification_bg_low = 2131231095;
      public static final int notification_bg_low_normal = 2131231096;
      public static final int notification_bg_low_pressed = 2131231097;
      public static final int notification_bg_normal = 2131231098;
      public static final int notification_bg_normal_pressed = 2131231099;
      public static final int notification_icon_background = 2131231100;
      public static final int notification_template_icon_bg = 2131231101;
      public static final int notification_template_icon_low_bg = 2131231102;
      public static final int notification_tile_bg = 2131231103;
      public static final int notify_panel_notification_icon_bg = 2131231104;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action_container = 2131296291;
      public static final int action_divider = 2131296293;
      public static final int action_image = 2131296294;
      public static final int action_text = 2131296311;
      public static final int actions = 2131296312;
      public static final int async = 2131296358;
      public static final int blocking = 2131296375;
      public static final int chronometer = 2131296504;
      public static final int dataBinding = 2131296593;
      public static final int forever = 2131296750;
      public static final int icon = 2131296819;
      public static final int icon_group = 2131296820;
      public static final int info = 2131296876;
      public static final int italic = 2131296880;
      public static final int line1 = 2131296957;
      public static final int line3 = 2131296958;
      public static final int normal = 2131297108;
      public static final int notification_background = 2131297113;
      public static final int notification_main_column = 2131297114;
      public static final int notification_main_column_container = 2131297115;
      public static final int right_icon = 2131297218;
      public static final int right_side = 2131297219;
      public static final int text = 2131297367;
      public static final int text2 = 2131297369;
      public static final int time = 2131297396;
      public static final int title = 2131297402;

      private id() {
      }
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131361807;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131493093;
      public static final int notification_action_tombstone = 2131493094;
      public static final int notification_template_custom_big = 2131493101;
      public static final int notification_template_icon_group = 2131493102;
      public static final int notification_template_part_chronometer = 2131493106;
      public static final int notification_template_part_time = 2131493107;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131820883;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131886376;
      public static final int TextAppearance_Compat_Notification_Info = 2131886377;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131886379;
      public static final int TextAppearance_Compat_Notification_Time = 2131886382;
      public static final int TextAppearance_Compat_Notification_Title = 2131886384;
      public static final int Widget_Compat_NotificationActionContainer = 2131886555;
      public static final int Widget_Compat_NotificationActionText = 2131886556;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] FontFamily;
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      public static final int[] FontFamilyFont;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;

      static {
         FontFamily = new int[]{2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872};
         FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968864, 2130968873, 2130968874, 2130968875, 2130969214};
      }

      private styleable() {
      }
   }
}
