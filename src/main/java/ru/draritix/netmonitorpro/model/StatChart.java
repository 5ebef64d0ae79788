package ru.draritix.netmonitorpro.model;

/**
 * A statistics chart item of the card list; it carries only the chart name.
 */
public class StatChart {

    private String mName;

    public StatChart(String name) {
        this.mName = name;
    }

    public String getmName() {
        return mName;
    }
}
