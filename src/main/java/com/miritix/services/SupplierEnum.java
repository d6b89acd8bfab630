/*
 * Converts supplier identifiers between enum constants and fixed integer codes in both directions.
 * Jackson turns a JSON value into a constant through fromString, which accepts a constant name or
 * its number as text, and toString prints only the number.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum SupplierEnum {
    /**
     * Codes run from 0 to 19, but no constant has 2, so fromInt(2) throws.
     */
    BuffaloCity(0), CityofCapeTown(1), eThekwiniElectricity(3), EkurhuleniMetropolitan(4), CityPowerJohannesburg(5), MangaungLocalMunicipality(6), NelsonMandelaMetropolitanMunicipality(7), PolokwaneMunicipality(8), TshwaneMetropolitanMunicipality(9), MsunduziMunicipality(10), Eskom(11), SolPlaatjeLocalMunicipality(12), StellenboschMunicipality(13), MosselBayMunicipality(14), EmfuleniLocalMunicipality(15), GeorgeMunicipality(16), eMalahleniMunicipality(17), DrakensteinMunicipality(18), MidvaalLocalMunicipality(19);
    private final int _value;

    private SupplierEnum(Integer value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    public static SupplierEnum fromInt(int value) {
        for (SupplierEnum at : values()) {
            if (value == at.value()) {
                return at;
            }
        }

        throw new IllegalArgumentException();
    }

    @JsonCreator
    public static SupplierEnum fromString(String value) {
        for (SupplierEnum at : values()) {
            if (at.name().equalsIgnoreCase(value)) {
                return at;
            }
        }
        // Reached only when no name matched. For example, "11" parses to 11 and returns that
        // constant. Text that is not a number, or null, fails inside the try and ends in the throw
        // below.
        try {
            return fromInt(Integer.parseInt(value));
        } catch (Exception e) {
        }
        throw new IllegalArgumentException();
    }

    public String toString() {
        return "" + _value;
    }
}
