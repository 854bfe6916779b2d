package com.mediatek.oobe.ext;

/**
 * M: Default implementation that returns the string unchanged.
 */
public class DefaultOobeMiscExt implements IOobeMiscExt {

    @Override
    public String replaceSimToSimUim(String simString) {
        return simString;
    }

}
