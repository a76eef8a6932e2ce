package ir.melvono.baham.interfaces;

import ir.melvono.baham.enums.PVActiveTab;

/** A private-chat tab hands its loaded data and its visibility to the host. */
public interface DataIsReady {
    void onResult(Object result, PVActiveTab tab);

    void onVisibleTab(PVActiveTab tab);
}
