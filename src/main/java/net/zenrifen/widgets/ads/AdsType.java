package net.zenrifen.widgets.ads;

/**
 * Type of advertising entity.
 * At the current time these are: AdMob and images from server (AdDialog and Banner types).
 */
public enum  AdsType {
    ADMOB ("admob"),
    EC_BANNER ("banner"),
    /**
     * The dialog type uses the code "image", not "dialog". Configs must use these exact strings.
     */
    EC_DIALOG ("image");

    private final String code;

    AdsType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Throws when the code matches nothing, including null. Callers must handle unknown codes.
     */
    public static AdsType getByCode(String code) {
        for (AdsType value : AdsType.values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new IllegalArgumentException("can not find AdsType by code: \"" + code + "\"");
    }
}
