/*
 * Record of two plate-prefix parts and a city name.
 */
package com.bu.shanxigonganjiaotong.beans;

public class ProvinceAndCityData {
    public String platefirst;
    public String platetwo;
    public String cityName;

    /**
     * Prints all three fields in single quotes, so a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "ProvinceAndCityData{" +
                "platefirst='" + platefirst + '\'' +
                ", platetwo='" + platetwo + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }
}
