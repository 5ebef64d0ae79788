/*
 * Holds base-station filter criteria: a technology bitmask plus ARFCN, LAC, TAC, RNC id and band
 * values. matchFilter checks only the technology mask; the other values are just stored and
 * exposed through accessors. SiteFilterBuilder creates instances, using Integer.MAX_VALUE to mean
 * a criterion is unset.
 */
package ru.draritix.netmonitorpro.utils;

import ru.draritix.netmonitorpro.model.BtsRecord;

public class SiteFilter {
    /**
     * These are bit flags meant to be OR-ed together, for example TECH_GSM | TECH_LTE = 5.
     */
    public static final int TECH_GSM = 1;
    public static final int TECH_W_CDMA = 2;
    public static final int TECH_LTE = 4;
    public static final int TECH_NR = 8;

    private int mTechCombination;
    private int mArfcn;
    private int mLac;
    private int mTac;
    private int mRncId;
    private String mBand;


    public SiteFilter(int mTechCombination, int arfcn, int mLac, int mTac, int mRncId, String mBand) {
        this.mTechCombination = mTechCombination;
        this.mArfcn = arfcn;
        this.mLac = mLac;
        this.mTac = mTac;
        this.mRncId = mRncId;
        this.mBand = mBand;
    }


    public int getTechCombination() {
        return mTechCombination;
    }


    public void setTechCombination(int techCombination) {
        this.mTechCombination = techCombination;
    }


    public int getArfcn() {
        return mArfcn;
    }


    public void setArfcn(int arfcn) {
        this.mArfcn = arfcn;
    }


    public int getLac() {
        return mLac;
    }


    public void setLac(int lac) {
        this.mLac = lac;
    }


    public int getTac() {
        return mTac;
    }


    public void setTac(int tac) {
        this.mTac = tac;
    }


    public int getRncId() {
        return mRncId;
    }


    public void setRncId(int mRncId) {
        this.mRncId = mRncId;
    }


    public String getBand() {
        return mBand;
    }


    public void setBand(String band) {
        this.mBand = band;
    }


    public boolean matchFilter(BtsRecord record) {
        if (record != null) {
            // A mask of Integer.MAX_VALUE means no technology restriction, so every non-null
            // record matches.
            if (mTechCombination != Integer.MAX_VALUE) {

                // record tech codes: 1 - GSM, 2 and 4 - 3G, 3 - LTE, 5 - NR
                switch (record.getTech()) {
                    // Example with mask 5: tech 1 gives 5&1=1, a match; tech 2 gives 5&2=0, no
                    // match; tech 3 gives 5&4=4, a match.
                    case 1:
                        return (mTechCombination & TECH_GSM) > 0;

                    case 2:
                    case 4:
                        return (mTechCombination & TECH_W_CDMA) > 0;

                    case 3:
                        return (mTechCombination & TECH_LTE) > 0;

                    case 5:
                        return (mTechCombination & TECH_NR) > 0;

                    // Tech codes outside 1 to 5 never match while a mask is set.
                    default:
                        return false;
                }
            } else {
                return true;
            }
        }

        // A null record never matches, even when the filter is unrestricted.
        return false;
    }
}
