package com.mediatek.oobe.ext;

/**
 * M: function description Function to replace the string "SIM" to"SIM/UIM".
 */
public interface IOobeMiscExt {

    /**
     * Replace the string "SIM" to"SIM/UIM".
     * 
     * @param simString
     *            The string to be replaced.
     * @return The new string of "SIM/UIM".
     */
    String replaceSimToSimUim(String simString);
}
