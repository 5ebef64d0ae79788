/*
 * Pairs one Session with a list of Reports as a single export/import unit, keeping the exact
 * references it is given.
 */
package ru.draritix.netmonitorpro.model;

import java.util.List;

public class ExportImportObject {

    private Session mSession;
    private List <Report> mReports;

    public ExportImportObject(Session session, List<Report> reports) {
        mSession = session;
        mReports = reports;
    }

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public List<Report> getReports() {
        return mReports;
    }

    public void setReports(List<Report> reports) {
        mReports = reports;
    }
}
