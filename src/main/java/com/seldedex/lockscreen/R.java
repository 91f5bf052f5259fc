package com.seldedex.lockscreen;

public final class R {

    public static final class anim {
    }
    public static final class array {
    }
    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class plurals {
    }
    public static final class raw {
    }

    public static final class style {
    }
    public static final class string {
    }

    public static final class xml {
    }


    public static final class styleable {
        public static final int[] singleAttrIds = {
            2130772012
        };
        public static final int[] pairAttrIds = {
            2130772010, 2130772011
        };
        public static final int[] largeAttrIds = {
            2130771991, 2130771992, 2130771993, 2130771994,
            2130771995, 2130771996, 2130771997, 2130771998,
            2130771999, 2130772000, 2130772001, 2130772002,
            2130772003, 2130772004, 2130772005, 2130772006,
            2130772007, 2130772008, 2130772009
        };
        public static final int[] singleAttr2Ids = {
            2130771968
        };
        public static final int[] fiveAttrIds = {
            2130771969, 2130771970, 2130771971, 2130771972, 2130771973
        };
        public static final int[] fourAttrIds = {
            2130771974, 2130771975, 2130771976, 2130771977
        };
        public static final int[] sevenAttrIds = {
            2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
            2130771984
        };
        public static final int[] fourAttr2Ids = {
            2130771985, 2130771986, 2130771987, 2130771988
        };
        public static final int[] pairAttr2Ids = {
            2130771989, 2130771990
        };
    }
}
