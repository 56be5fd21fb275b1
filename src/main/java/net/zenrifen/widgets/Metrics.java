/*
 * Static helpers convert weight between kilograms, pounds and stones, volume between millilitres
 * and UK or US fluid ounces, and centimetres to feet and inches. They also format stone values as
 * short text.
 */
package net.zenrifen.widgets;

import java.text.DecimalFormat;

public class Metrics {
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###,###,##0.0"); // always keeps one digit after the decimal separator
    /**
     * The negative subpattern only supplies its prefix, so -1234.5 prints as -1,234.5 and 2.5 as
     * +2.5.
     */
    public static DecimalFormat DECIMAL_SIGN_FORMAT = new DecimalFormat("+#,###,###,##0.0;-#"); // will add sign
    private static double KG_1_to_LBS = 2.20462262184877573; // lbs in 1 kg
    private static double ML_1_to_Oz_UK = 0.035195077544697; // UK fluid ounces in 1 ml
    private static double ML_1_to_Oz_US = 0.033814022701843; // US fluid ounces in 1 ml

    /**
     * @param kg to convert
     * @return lbs are returned
     */
    static public double kgToLbs(double kg) {
        return KG_1_to_LBS * kg;
    }

    /**
     * @param lbs to convert
     * @return kg is returned
     */
    static public double lbsToKg(double lbs) {
        return lbs / KG_1_to_LBS;
    }

    static public double[] lbsToStones(double lbs) {
        // Splitting works on the absolute value, then puts the sign on the stones part, or on the
        // pounds when stones are zero: -20 gives [-1, 6] and -5 gives [0, -5].
        boolean negative = lbs < 0;
        lbs = Math.abs(lbs);
        double[] result = new double[]{0, 0};
        result[0] = (int)Math.floor(lbs / 14.0); // stones
        result[1] = lbs - result[0] * 14; // pounds
        if(negative) {
            if(result[0] == 0) result[1] *= -1;
            else result[0] *= -1;
        }
        return result;
    }

    static public double stonesToLbs(int st, double lbs) {
        return st * 14 + lbs;
    }

    /**
     * Any fractional pound part shows as ½, and a pound part of 14 rolls into the next stone, so
     * [2, 14] gives 3st. The mixed case has no lb suffix, so [11, 3.5] gives 11st 3½.
     */
    static public String getStonesString(double[] stones) {
        String half = "½";
        String result = "";

        if (stones[1] == Math.floor(stones[1])) half = "";

        int[] iStones = new int[]{0, 0};
        iStones[0] = (int)stones[0];
        iStones[1] = (int)stones[1];

        if (iStones[0] == 0 && iStones[1] == 0) {
            if(half.isEmpty()) result = "0";
            else result = (stones[1] < 0 ? "-" : "") + half + "lb";
        }
        else if (iStones[0] == 0) {
            if(iStones[1] == 14) result = "14lb";
            else result = iStones[1] + half + "lb";
        } else if(iStones[1] == 0) {
            if(half.isEmpty()) result = iStones[0] + "st";
            else result = iStones[0] + "st " + half + "lb";
        } else if(iStones[1] == 14) {
            if(iStones[0] >= 0) result = iStones[0]+1 + "st";
            else result = iStones[0]-1 + "st";
        } else result = iStones[0] + "st " + iStones[1] + half;

        return result;
    }

    /**
     * Results are rounded to whole units through float, e.g. 100 ml gives 3.52 and so 4 UK ounces.
     */
    static public int mlToOz_UK(double ml) {
        return Math.round((float)(ML_1_to_Oz_UK * ml));
    }

    static public int oz_UKToMl(double oz) {
        return Math.round((float)(oz / ML_1_to_Oz_UK));
    }

    static public int mlToOz_US(double ml) {
        return Math.round((float)(ML_1_to_Oz_US * ml));
    }

    static public int oz_USToMl(double oz) {
        return Math.round((float)(oz / ML_1_to_Oz_US));
    }

    static public int[] getIntegerAndFractional(double value) {
        // Rounding to tenths first lets the parts carry over: 3.96 becomes 40, giving [4, 0].
        // Negatives make both parts negative, e.g. -3.46 gives [-3, -5].
        double d = Math.round(value * 10);
        int[] result = new int[2];
        result[0] = (int)(Math.floor(d)/10); // Integer part
        result[1] = (int)Math.floor(d - result[0] * 10); // Fractional part
        return result;
    }

    static public int[] getFeetAndInches(double cm) {
        int[] result = new int[2];
        // Rounding up to whole inches before splitting means 180 cm (70.87 in) gives 5 ft 11 in.
        double inches = Math.ceil(cm / 2.54); //round up here
        result[0] = (int)(inches / 12); // feet
        result[1] = (int)(inches - result[0] * 12);
        return result;
    }
}
