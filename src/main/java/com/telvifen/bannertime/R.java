package com.telvifen.bannertime;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int app_name=0x7f070044;
    }
    public static final class color {
        public static final int _bg=0x7f0c0000;
        public static final int _ko_bg=0x7f0c0001;
        public static final int _ok_bg=0x7f0c0002;
        public static final int _transparent=0x7f0c0003;
    }
    public static final class style {
        public static final int DialogAnimationBottom=0x7f0a00b6;
        public static final int DialogAnimationLeft=0x7f0a00b7;
        public static final int DialogAnimationRight=0x7f0a00b8;
        public static final int DialogAnimationTop=0x7f0a00b9;
        public static final int DialogSlideAnimBottom=0x7f0a00ba;
        public static final int DialogSlideAnimLeft=0x7f0a00bb;
        public static final int DialogSlideAnimRight=0x7f0a00bc;
        public static final int DialogSlideAnimTop=0x7f0a00bd;
    }
    public static final class anim {
        public static final int slide_in_bottom=0x7f050015;
        public static final int slide_in_left=0x7f050016;
        public static final int slide_in_right=0x7f050017;
        public static final int slide_in_top=0x7f050018;
        public static final int slide_out_bottom=0x7f050019;
        public static final int slide_out_left=0x7f05001a;
        public static final int slide_out_right=0x7f05001b;
        public static final int slide_out_top=0x7f05001c;
    }
    public static final class layout {
        public static final int layout_banner=0x7f040033;
    }
    public static final class id {
        public static final int btnKO=0x7f0d00e1;
        public static final int btnOk=0x7f0d00e2;
        public static final int imageAd=0x7f0d00df;
        public static final int layoutButtons=0x7f0d00e0;
        public static final int parent=0x7f0d00de;
    }
    public static final class drawable {
        public static final int loading=0x7f0200a1;
    }
}
