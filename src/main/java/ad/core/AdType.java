/*
 * Enum of ad types, each holding a string value; fromValue returns the constant whose value equals
 * the input exactly, otherwise null.
 */
package ad.core;

public enum AdType {
    DISPLAY("display"),
    VAST("vast"),
    ;

    private String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AdType fromValue(String adType) {
        for (AdType type : values()) {
            if (type.getValue().equals(adType))
                return type;
        }

        return null;
    }
}
