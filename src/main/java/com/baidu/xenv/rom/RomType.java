/*
 * Maps a manufacturer name to one of the supported makers, with UNSUPPORT for everything else.
 */
package com.baidu.xenv.rom;

public enum RomType {
    XIAOMI("Xiaomi"),
    OPPO("OPPO"),
    VIVO("vivo"),
    HUA_WEI("HUAWEI"),
    UNSUPPORT(null);

    private final String manufacturer;

    RomType(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public static RomType fromManufacturer(String manufacturer) {
        for (RomType type : values()) {
            // UNSUPPORT has a null name and is skipped, so it is only ever the fallback. The match
            // is case-insensitive but exact: "huawei" gives HUA_WEI, "HUAWEI Tech" gives
            // UNSUPPORT, and null gives UNSUPPORT.
            if (type.manufacturer != null && type.manufacturer.equalsIgnoreCase(manufacturer)) {
                return type;
            }
        }
        return UNSUPPORT;
    }
}
