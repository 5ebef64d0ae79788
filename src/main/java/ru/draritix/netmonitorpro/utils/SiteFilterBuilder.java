/*
 * Collects filter criteria through chained setters, each returning the builder itself, then
 * createSiteFilter copies the current values into a new SiteFilter. The method can be called
 * repeatedly, and each call gives an independent filter with the values held at that moment.
 */
package ru.draritix.netmonitorpro.utils;

public class SiteFilterBuilder {
    /**
     * Integer.MAX_VALUE marks an unset criterion; SiteFilter.matchFilter treats an unset
     * technology mask as matching every record. Band starts as an empty string.
     */
    private int mTechCombination = Integer.MAX_VALUE;
    private int mArfcn = Integer.MAX_VALUE;
    private int mLac = Integer.MAX_VALUE;
    private int mTac = Integer.MAX_VALUE;
    private int mRncId = Integer.MAX_VALUE;
    private String mBand = "";


    public SiteFilterBuilder setTechCombination(int techCombination) {
        this.mTechCombination = techCombination;
        return this;
    }


    public SiteFilterBuilder setArfcn(int Arfcn) {
        this.mArfcn = Arfcn;
        return this;
    }


    public SiteFilterBuilder setLac(int Lac) {
        this.mLac = Lac;
        return this;
    }


    public SiteFilterBuilder setTac(int Tac) {
        this.mTac = Tac;
        return this;
    }


    public SiteFilterBuilder setRncId(int rncId) {
        this.mRncId = rncId;
        return this;
    }


    public SiteFilterBuilder setBand(String Band) {
        this.mBand = Band;
        return this;
    }


    public SiteFilter createSiteFilter() {
        return new SiteFilter(mTechCombination, mArfcn, mLac, mTac, mRncId, mBand);
    }
}
